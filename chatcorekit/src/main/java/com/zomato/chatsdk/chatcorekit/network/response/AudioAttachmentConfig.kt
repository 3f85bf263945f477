/*
 * The audio attachment source: whether it is offered, its icon and label (read as icon_name), how
 * long a recording may be (s), the recording sheet, whether received audio downloads by itself,
 * whether a waveform is drawn and whether one tap starts recording.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class AudioAttachmentConfig(
    @SerializedName("is_enabled")
    val isEnabled: Boolean? = null,
    @SerializedName("icon")
    val icon: IconData? = null,
    @SerializedName("text")
    val text: TextData? = null,
    @SerializedName("max_record_time")
    val maxRecordTime: Int? = null,
    @SerializedName("min_record_time")
    val minRecordTime: Int? = null,
    @SerializedName("bottom_sheet_data")
    val bottomSheetData: AudioBottomSheetData? = null,
    @SerializedName("auto_download_enabled")
    val autoDownloadEnabled: Boolean? = null,
    @SerializedName("enable_audio_waveform")
    val enableAudioWaveform: Boolean? = null,
    @SerializedName("should_enable_one_tap_record")
    val shouldEnableOneTapRecord: Boolean? = null
) : Serializable {

    val icon_name: TextData?
        get() = text
}
