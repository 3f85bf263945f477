/*
 * Speaking a message instead of typing it: whether it is offered and the hint shown while
 * listening.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class VoiceToTextAttachmentConfig(
    @SerializedName("is_enabled")
    val isEnabled: Boolean? = null,
    @SerializedName("suggestion_text")
    val suggestionText: TextData? = null
) : Serializable
