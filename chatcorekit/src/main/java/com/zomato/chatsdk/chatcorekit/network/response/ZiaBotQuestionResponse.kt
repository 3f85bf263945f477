/*
 * Content of a bot question message: how long it can be answered (ttl, ms), an optional picture
 * or video, and its view: lines, buttons and the options to answer with.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ZiaBotQuestionResponse(
    @SerializedName("ttl")
    val ttl: Long? = null,
    @SerializedName("media")
    val media: ZiaMedia? = null,
    @SerializedName("view")
    val view: QuestionView? = null
) : Serializable {

    data class QuestionView(
        @SerializedName("type")
        val type: String? = null,
        @SerializedName("content")
        val content: QuestionViewContent? = null
    ) : Serializable

    data class QuestionViewContent(
        @SerializedName("labels")
        val labels: List<TextData>? = null,
        @SerializedName("buttons")
        val buttons: List<ZiaButton>? = null,
        @SerializedName("option_info")
        val optionInfo: OptionInfo? = null
    ) : Serializable

    /** The options of a question and whether they are shown ("visible"). */
    data class OptionInfo(
        @SerializedName("view")
        val view: String? = null,
        @SerializedName("options")
        val options: List<ZiaViewContentDataOptions>? = null
    ) : Serializable

    data class ZiaButton(
        @SerializedName("button_data")
        val buttonData: ButtonData? = null
    ) : Serializable
}
