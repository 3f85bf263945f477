/*
 * Holds one page of the media preview: an image view and a video view laid over each other in the
 * page's frame, of which the renderer shows one. The video view starts its video as soon as it is
 * given one and plays it in a loop.
 */
package com.zomato.chatsdk.chatsdk

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.zomato.android.zmediakit.video.model.ZBaseVideoData

class LocalMediaViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val imageView: ImageView? = ImageView(view.context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    val videoView: PreviewVideoView? = PreviewVideoView(view.context)

    init {
        (view as? ViewGroup)?.let { page ->
            page.addView(imageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            page.addView(videoView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    /**
     * A video view that plays the video of the data it is given.
     */
    class PreviewVideoView(context: Context) : VideoView(context) {
        var data: ZBaseVideoData? = null
            set(value) {
                field = value
                val url = value?.url ?: return
                setOnPreparedListener { it.isLooping = true }
                setVideoURI(Uri.parse(url))
                start()
            }
    }
}
