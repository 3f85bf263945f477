/*
 * Describes one locally picked media file as a list item that implements the shared local-media
 * contract. Only uri and uploadStatus are var, so an upload flow can change them in place.
 * selectedImageBorderColor has no default, so callers must always pass it.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

data class LocalMediaItemData(
    override val fileId: String,
    override var uri: String,
    override val isSelected: Boolean,
    override val duration: Long,
    override val fileName: TextData?,
    override var uploadStatus: MediaUploadStatus?,
    override val mediaType: LocalMediaType,
    val fileIcon: IconData? = null,
    val uploadSource: UploadSource? = null,
    val shouldShowCrossOverlay: Boolean = true,
    val selectedImageBorderColor: ColorData?
): UniversalRvData, BaseLocalMediaData
