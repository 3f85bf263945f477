/*
 * The text of a message sent to the bot.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ZiaSubmitQuestionMessage(
    @SerializedName("text")
    val text: String
) : Serializable
