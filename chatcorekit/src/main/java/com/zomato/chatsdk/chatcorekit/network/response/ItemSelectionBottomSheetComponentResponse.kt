/*
 * A snippet that shows a preview and opens a bottom sheet to pick items in.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import java.io.Serializable

data class ItemSelectionBottomSheetComponentResponse(
    @SerializedName("id")
    override val id: String? = null,
    @SerializedName("preview_component")
    val previewComponent: ChatSnippetResponseData? = null,
    @SerializedName("bottom_sheet_component")
    val bottomSheetComponent: BottomSheetDataTypeV1? = null
) : Serializable, IdentifierInterface
