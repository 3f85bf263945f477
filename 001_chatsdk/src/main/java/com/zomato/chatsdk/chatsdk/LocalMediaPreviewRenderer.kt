/*
 * Binds local media items to a pager page inflated from one layout that holds both an image view
 * and a video view. Each bind shows exactly one of them according to the media type and hides the
 * other. Images are loaded from the item's URI by ZImageLoader, and videos are passed to the video
 * view as a ZBaseVideoData that carries the same URI.
 */
package com.zomato.chatsdk.chatsdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zomato.android.zmediakit.video.model.ZBaseVideoData
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatuikit.data.LocalMediaItemData
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer
import com.zomato.zimageloader.ZImageLoader

class LocalMediaPreviewRenderer : ViewRenderer<LocalMediaItemData, LocalMediaViewHolder>(LocalMediaItemData::class.java) {
    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.pager_image_preview_fragment, parent, false)
        return LocalMediaViewHolder(view)

    }

    override fun bindView(item: LocalMediaItemData, holder: LocalMediaViewHolder?) {
        super.bindView(item, holder)
        // A null holder has nothing to bind, so it returns after the base bind.
        if (holder == null) return

        if(item.mediaType == LocalMediaType.IMAGE){
            ZImageLoader.displayImage(holder.imageView,null,item.uri,5,null)
            holder.imageView?.visibility = View.VISIBLE
            holder.videoView?.visibility = View.GONE
        } else {
            holder.videoView?.let { videoView ->
                val videoData = ZBaseVideoData()
                videoData.url = item.uri
                videoView.data = videoData
            }

            holder.imageView?.visibility = View.GONE
            holder.videoView?.visibility = View.VISIBLE
        }
    }
}
