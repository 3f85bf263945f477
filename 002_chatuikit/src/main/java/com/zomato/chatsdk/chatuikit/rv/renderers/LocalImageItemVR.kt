/*
 * Renders LocalMediaItemData rows through LocalImageItemVH. createViewHolder inflates the image
 * layout and hands the optional interaction to each new holder, bindView does a full bind, and
 * rebindView applies partial updates. A caller that only needs the selection or upload state
 * refreshed sends a LocalImageItemVRPayload as the change payload instead of rebinding the whole
 * item.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.LocalMediaItemData
import com.zomato.chatsdk.chatuikit.data.MediaUploadStatus
import com.zomato.chatsdk.chatuikit.rv.viewholders.LocalImageItemVH
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer

class LocalImageItemVR(private val interaction: LocalImageItemVH.LocalImageItemSnippetInteraction? = null) :
    ViewRenderer<LocalMediaItemData, LocalImageItemVH>(LocalMediaItemData::class.java) {

    override fun createViewHolder(parent: ViewGroup): LocalImageItemVH = LocalImageItemVH(
        LayoutInflater
            .from(
                parent.context
            )
            .inflate(
                R.layout.layout_local_image_item,
                parent,
                false
            ),
        interaction
    )

    override fun bindView(
        item: LocalMediaItemData,
        holder: LocalImageItemVH?
    ) {
        super.bindView(item, holder)
        holder?.bind(item)
    }

    override fun rebindView(
        item: LocalMediaItemData,
        holder: LocalImageItemVH?,
        payloads: List<Any>
    ) {
        super.rebindView(item, holder, payloads)
        // Payloads are applied in list order. Anything that is not a LocalImageItemVRPayload
        // matches no branch and is ignored, and a null holder turns every update into a no-op.
        payloads.forEach {
            when (it) {
                is LocalImageItemVRPayload.UpdateIsSelected -> holder?.selectImage(it.isSelected)
                is LocalImageItemVRPayload.SetUploadStatus -> {
                    holder?.setUploadStatus(it.uploadStatus)
                }
            }
        }
    }

    sealed class LocalImageItemVRPayload {
        class UpdateIsSelected(val isSelected: Boolean) : LocalImageItemVRPayload()
        /**
         * A null uploadStatus is passed straight to setUploadStatus without being filtered out.
         */
        class SetUploadStatus(val uploadStatus: MediaUploadStatus?) : LocalImageItemVRPayload()
    }

}
