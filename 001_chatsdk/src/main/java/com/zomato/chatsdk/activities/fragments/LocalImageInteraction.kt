/*
 * Keeps ImagePreviewFragment's uri list and current index in step with thumbnail taps. Selecting
 * an item shows that image, and the cross button removes a uri and adjusts the shown position.
 */
package com.zomato.chatsdk.activities.fragments

import com.zomato.chatsdk.chatuikit.data.LocalMediaItemData
import com.zomato.chatsdk.chatuikit.rv.viewholders.LocalImageItemVH.LocalImageItemSnippetInteraction

/**
 * Interaction for local image items in ImagePreviewFragment.
 */
internal class LocalImageInteraction(
    private val fragment: ImagePreviewFragment
) : LocalImageItemSnippetInteraction {
    override fun onLocalImageItemSelected(localMediaData: LocalMediaItemData) {
        // indexOf takes the first matching uri and gives -1 when none matches.
        fragment.showImageAt(fragment.imageUris.indexOf(localMediaData.uri))
    }

    override fun onLocalImageItemCrossButtonClicked(localMediaData: LocalMediaItemData) {
        val deletedImageIdx = fragment.imageUris.lastIndexOf(localMediaData.uri)
        if (deletedImageIdx == -1) return
        // Deleting an image before the shown one shifts it left, so the index follows it. With
        // size 4 and current 2, deleting index 1 gives current 1 on the same image.
        if (deletedImageIdx < fragment.currentIndex) {
            fragment.currentIndex--
        }
        if (deletedImageIdx < 0 || fragment.imageUris.size <= deletedImageIdx) return
        fragment.imageUris.removeAt(deletedImageIdx)
        var newIdx = fragment.currentIndex
        // If the shown image was last, the index clamps to the new end. Emptying the list passes
        // -1.
        if (newIdx >= fragment.imageUris.size) {
            newIdx = fragment.imageUris.size - 1
        }
        fragment.showImageAt(newIdx)
    }

    override fun onRetryButtonClicked(localMediaData: LocalMediaItemData) {
        // Intentionally left empty.
    }
}
