/*
 * The button shown under a message bubble.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.button.ButtonData
import java.io.Serializable

data class BubbleBottomContainer(
    @SerializedName("button_data")
    val buttonData: ButtonData? = null
) : Serializable
