/*
 * The bot's answer option a user picked, sent back with the user's reply to the bot: the option's
 * id, type and value.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BotAnswerBluePrint(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("value")
    val value: String? = null
) : Serializable
