/*
 * Content of an action that shows or hides ("hidden") the reply box and sets the text under it.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ReplyActionContent(
    @SerializedName("bottom_text")
    val bottomText: TextData? = null,
    @SerializedName("status")
    val status: String? = null
) : Serializable
