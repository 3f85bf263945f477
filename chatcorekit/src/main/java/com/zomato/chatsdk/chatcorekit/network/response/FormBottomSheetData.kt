/*
 * Content of an action that opens the forms sheet ("visible"), or an input selection sheet: the
 * forms to fill, the message they answer, the text above the button, the button that sends
 * them with its action, and the sheet's title.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class FormBottomSheetData(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("associated_message_id")
    val associatedMessageId: String? = null,
    @SerializedName("form")
    val form: Form? = null,
    @SerializedName("bottom_text")
    val bottomText: TextData? = null,
    @SerializedName("bottom_button")
    val bottomButton: ActionButton? = null,
    @SerializedName("title")
    val title: TextData? = null
) : Serializable {

    data class Form(
        @SerializedName("forms")
        val forms: List<TicketFormData>? = null
    ) : Serializable
}
