/*
 * The banner shown when a chat is closed: its title and up to two buttons with their actions.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ClosingCta(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("primary_button")
    val primaryButton: ActionButton? = null,
    @SerializedName("secondary_button")
    val secondaryButton: ActionButton? = null
) : Serializable
