/*
 * The message input: how long a message may be and whether the count shows, how many lines it
 * grows between, the text under it, its placeholder and its attachment shortcuts.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class MessageInputSnippetConfig(
    @SerializedName("send_message_char_limit")
    val sendMessageCharLimit: Int? = null,
    @SerializedName("should_show_char_count")
    val shouldShowCharCount: Boolean? = null,
    @SerializedName("max_input_lines")
    val maxInputLines: Int? = null,
    @SerializedName("min_input_lines")
    val minInputLines: Int? = null,
    @SerializedName("bottom_text")
    val bottomText: TextData? = null,
    @SerializedName("placeholder_text")
    val placeholderText: TextData? = null,
    @SerializedName("preview_icon_configs")
    val previewIconConfigs: List<PreviewIconConfig>? = null
) : Serializable
