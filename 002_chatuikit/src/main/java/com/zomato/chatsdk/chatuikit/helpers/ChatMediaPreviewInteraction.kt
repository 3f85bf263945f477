/*
 * Callbacks for a media preview: one when a preview is clicked, one when an item is removed by
 * file id.
 */
package com.zomato.chatsdk.chatuikit.helpers

import android.view.View
import com.zomato.chatsdk.chatuikit.data.LocalMediaItemData

interface ChatMediaPreviewInteraction {
    fun onMediaPreviewClicked(clickedView: View?, data: LocalMediaItemData)

    fun onMediaPreviewItemRemoved(fileId: String)
}
