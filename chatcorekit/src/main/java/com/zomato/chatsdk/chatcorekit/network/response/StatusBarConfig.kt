/*
 * How the status bar looks over the chat: its type names the style (see StatusBarType).
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StatusBarConfig(
    @SerializedName("type")
    val type: String? = null
) : Serializable {

    enum class StatusBarType(val type: String) {
        DARK("dark")
    }
}
