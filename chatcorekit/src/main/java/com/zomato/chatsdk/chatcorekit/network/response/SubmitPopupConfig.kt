/*
 * The popups shown while a ticket is raised and its files uploaded, and when either fails.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/**
 * Holds four popups as two progress and error pairs, one pair for raising the ticket and one for
 * uploading its files. Every parameter defaults to null, so Kotlin gives the class a no-argument
 * constructor that Gson can use: a key missing from the response, or sent as JSON null, leaves
 * that popup null, and each one may be absent independently. PopupConfig also implements
 * Serializable, as Java serialization of this class requires of any non-null field.
 */
data class SubmitPopupConfig(
    @SerializedName("raise_ticket_progress_popup_config")
    val raiseTicketProgressPopupConfig: PopupConfig? = null,
    @SerializedName("raise_ticket_error_popup_config")
    val raiseTicketErrorPopupConfig: PopupConfig? = null,
    @SerializedName("upload_progress_popup_config")
    val uploadProgressPopupConfig: PopupConfig? = null,
    @SerializedName("upload_error_popup_config")
    val uploadErrorPopupConfig: PopupConfig? = null
) : Serializable {

    /** A popup with an icon, texts, a progress ring's colours and two buttons. */
    data class PopupConfig(
        @SerializedName("icon")
        val icon: IconData? = null,
        @SerializedName("title")
        val title: TextData? = null,
        @SerializedName("sub_title")
        val subTitle: TextData? = null,
        @SerializedName("track_color")
        val trackColor: ColorData? = null,
        @SerializedName("indicator_color")
        val indicatorColor: ColorData? = null,
        @SerializedName("positive_button")
        val positiveButton: ButtonData? = null,
        @SerializedName("neutral_button")
        val neutralButton: ButtonData? = null
    ) : Serializable
}
