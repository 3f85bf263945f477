/*
 * Content of an action that shows a row of quick reply pills above the input, or hides it
 * ("hidden"): each pill is a button with the action it runs.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.button.PillButtonData
import java.io.Serializable

data class QuickReplyPillsActionContent(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("pills")
    val pills: List<QuickReplyPill>? = null,
    @SerializedName("max_display_lines")
    val maxDisplayLines: Int? = null,
    @SerializedName("should_set_max_width")
    val shouldSetMaxWidth: Boolean? = null
) : Serializable {

    data class QuickReplyPill(
        @SerializedName("button")
        val button: PillButtonData? = null,
        @SerializedName("action")
        val action: ChatBaseAction? = null
    ) : Serializable
}
