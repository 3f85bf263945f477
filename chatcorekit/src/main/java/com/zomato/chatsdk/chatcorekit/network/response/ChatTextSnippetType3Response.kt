/*
 * A text snippet: title and subtitle, colours, a right icon, corner radius, the action of a tap,
 * and, when it supports media, the files it shows.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ChatTextSnippetType3Response(
    @SerializedName("id")
    override val id: String? = null,
    @SerializedName("title_data")
    val titleData: TextData? = null,
    @SerializedName("subtitle_data")
    val subtitleData: TextData? = null,
    @SerializedName("bg_color")
    val bgColor: ColorData? = null,
    @SerializedName("snippet_bg_color")
    val snippetBgColor: ColorData? = null,
    @SerializedName("click_action")
    val clickAction: ChatBaseAction? = null,
    @SerializedName("right_icon")
    val rightIcon: IconData? = null,
    @SerializedName("corner_radius")
    val cornerRadius: Int? = null,
    @SerializedName("include_media_support")
    val includeMediaSupport: Boolean? = null,
    @SerializedName("files")
    val files: List<SnippetFile>? = null
) : Serializable, IdentifierInterface {

    /** A file shown in the snippet: its kind (IMAGE, VIDEO, PDF, ...), address, name and media key. */
    data class SnippetFile(
        @SerializedName("type")
        val type: String? = null,
        @SerializedName("url")
        val url: String? = null,
        @SerializedName("file_name")
        val fileName: String? = null,
        @SerializedName("key")
        val key: String? = null,
        @SerializedName("video_attributes")
        val videoAttributes: MediaAttributes? = null
    ) : Serializable
}
