/*
 * What the chat window allows right now: whether the bot shows it is typing, whether sending and
 * each attachment source are turned off, and the same switches as set by an override (null where
 * the override says nothing).
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChatWindowState(
    @SerializedName("enable_bot_typing")
    val enableBotTyping: Boolean? = null,
    @SerializedName("disable_send_button")
    val disableSendButton: Boolean? = null,
    @SerializedName("disable_camera_upload")
    val disableCameraUpload: Boolean? = null,
    @SerializedName("disable_library_upload")
    val disableLibraryUpload: Boolean? = null,
    @SerializedName("disable_audio_message")
    val disableAudioMessage: Boolean? = null,
    @SerializedName("disable_location_message")
    val disableLocationMessage: Boolean? = null,
    @SerializedName("disable_contact_message")
    val disableContactMessage: Boolean? = null,
    @SerializedName("disable_doc_upload")
    val disableDocUpload: Boolean? = null,
    @SerializedName("overriden_configs")
    val overridenConfigs: OverridenConfigs? = null
) : Serializable {

    data class OverridenConfigs(
        @SerializedName("disable_camera_upload")
        val disableCameraUpload: Boolean? = null,
        @SerializedName("disable_library_upload")
        val disableLibraryUpload: Boolean? = null,
        @SerializedName("disable_audio_message")
        val disableAudioMessage: Boolean? = null,
        @SerializedName("disable_location_message")
        val disableLocationMessage: Boolean? = null,
        @SerializedName("disable_contact_message")
        val disableContactMessage: Boolean? = null,
        @SerializedName("disable_doc_upload")
        val disableDocUpload: Boolean? = null
    ) : Serializable
}
