/*
 * What a custom reply box offers: whether it is open, whether the bot shows it is typing, whether
 * a media file must go with the message, the text under it, and the attachment sources it lets
 * the user pick from.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class CustomReplyBoxContent(
    @SerializedName("component_id")
    val componentId: String? = null,
    @SerializedName("enabled")
    val enabled: Boolean? = null,
    @SerializedName("enable_bot_typing")
    val enableBotTyping: Boolean? = null,
    @SerializedName("media_mandatory")
    val mediaMandatory: Boolean? = null,
    @SerializedName("disable_send_button")
    val disableSendButton: Boolean? = null,
    @SerializedName("bottom_text")
    val bottomText: TextData? = null,
    @SerializedName("camera_config")
    val cameraConfig: AttachmentIconConfig? = null,
    @SerializedName("library_config")
    val libraryConfig: AttachmentIconConfig? = null,
    @SerializedName("audio_config")
    val audioConfig: AudioAttachmentConfig? = null,
    @SerializedName("pdf_attachment_config")
    val pdfAttachmentConfig: PdfAttachmentConfig? = null,
    @SerializedName("document_attachment_config")
    val documentAttachmentConfig: DocAttachmentConfig? = null,
    @SerializedName("location_config")
    val locationConfig: LocationAttachmentConfig? = null
) : Serializable
