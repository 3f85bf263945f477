/*
 * Content of an action that opens a bottom sheet of snippets: its title, image and colour, the
 * snippets listed in it, its buttons with their actions and the submit button.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class BottomSheetDataTypeV1(
    @SerializedName("title")
    val title: TextData? = null,
    @SerializedName("subtitle")
    val subtitle: TextData? = null,
    @SerializedName("buttons")
    val buttons: List<ActionButton>? = null,
    @SerializedName("bottom_sheet_type")
    val bottomSheetType: String? = null,
    @SerializedName("list_data")
    val listData: List<ChatSnippetResponseData>? = null,
    @SerializedName("submit_action")
    val submitAction: ButtonData? = null,
    @SerializedName("image")
    val image: ImageData? = null,
    @SerializedName("bg_color")
    val bgColor: ColorData? = null
) : Serializable
