/*
 * The audio recording sheet: its title, two subtitles, the submit button and the colours of the
 * recording area.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/**
 * Every part of the sheet is optional and defaults to null, so the server may send only a title,
 * or only the colours. Each JSON key except record_container_configs carries the audio_attachment_
 * prefix, while the Kotlin names keep it too. AudioAttachmentConfig reaches this through
 * bottomSheetData.
 */
data class AudioBottomSheetData(
    @SerializedName("audio_attachment_title")
    val audioAttachmentTitle: TextData? = null,
    @SerializedName("audio_attachment_subtitle1")
    val audioAttachmentSubtitle1: TextData? = null,
    @SerializedName("audio_attachment_subtitle2")
    val audioAttachmentSubtitle2: TextData? = null,
    @SerializedName("audio_attachment_submit_button")
    val audioAttachmentSubmitButton: ButtonData? = null,
    @SerializedName("record_container_configs")
    val recordContainerConfigs: RecordContainerConfigs? = null
) : Serializable {

    /**
     * Holds the three colours of the recording area, for its background, its text and its icons.
     * Each is a separate nullable ColorData, so one can be sent without the others. Outside this
     * file the class is named AudioBottomSheetData.RecordContainerConfigs.
     */
    data class RecordContainerConfigs(
        @SerializedName("bg_color")
        val bgColor: ColorData? = null,
        @SerializedName("text_color")
        val textColor: ColorData? = null,
        @SerializedName("icons_color")
        val iconsColor: ColorData? = null
    ) : Serializable
}
