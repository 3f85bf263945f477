/*
 * A form to fill (in a new ticket or a chat forms sheet): its id, header and fields.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class TicketFormData(
    @SerializedName("form_id")
    val formId: String? = null,
    @SerializedName("header_text")
    val headerText: TextData? = null,
    @SerializedName("input_fields")
    val inputFields: List<BaseChatInputField>? = null
) : Serializable
