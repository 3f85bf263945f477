/*
 * The new ticket screen: its forms, header, popups, banner and footer buttons.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.button.ButtonData
import java.io.Serializable

/**
 * Wraps the screen in one NewTicketForm under the "form" key. It reuses types from this package:
 * TicketFormData for each form, ChatHeaderData, and the session's TopExpandableBanner.
 */
data class NewTicketFormApiData(
    @SerializedName("form")
    val form: NewTicketForm? = null
) : Serializable {

    /**
     * forms keeps the order of the JSON list, one TicketFormData each. Every part may be null.
     */
    data class NewTicketForm(
        @SerializedName("forms")
        val forms: List<TicketFormData>? = null,
        @SerializedName("header_data")
        val headerData: ChatHeaderData? = null,
        @SerializedName("submit_popup_config")
        val submitPopupConfig: SubmitPopupConfig? = null,
        @SerializedName("top_expandable_banner")
        val topExpandableBanner: ChatSessionPubSubChannel.TopExpandableBanner? = null,
        @SerializedName("footer")
        val footer: Footer? = null
    ) : Serializable

    /**
     * The left and right footer buttons, each nullable and read independently.
     */
    data class Footer(
        @SerializedName("left_button")
        val leftButton: ButtonData? = null,
        @SerializedName("right_button")
        val rightButton: ButtonData? = null
    ) : Serializable
}
