/*
 * Content of an action that shows a banner at the bottom of the chat: its lines and a button with
 * the action it runs.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ToastActionContent(
    @SerializedName("labels")
    val labels: List<TextData>? = null,
    @SerializedName("buttons")
    val buttons: List<ToastButton>? = null
) : Serializable {

    data class ToastButton(
        @SerializedName("button_data")
        val buttonData: ButtonData? = null,
        @SerializedName("action")
        val action: ChatBaseAction? = null
    ) : Serializable
}
