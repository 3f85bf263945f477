/*
 * A button together with the chat action it runs.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.button.ButtonData
import java.io.Serializable

data class ActionButton(
    @SerializedName("button")
    val button: ButtonData? = null,
    @SerializedName("button_action")
    val buttonAction: ChatBaseAction? = null
) : Serializable
