/*
 * One field's answer in a raised ticket: the field id and its answer (a TextResponse,
 * DateRangeResponse, AttachmentResponse or RadioButtonResponse).
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FormResponse(
    @SerializedName("id")
    val id: String,
    @SerializedName("response")
    val response: Any
) : Serializable
