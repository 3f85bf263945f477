/*
 * One field of a form: its id, title, help and error texts, whether it may be left empty, whether
 * the user has touched it (set on this side), and its content, whose class follows type: "text"
 * a text input, "date-range" a date range picker, "media" an attachment picker,
 * "radio_button_type_5" a radio option.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

@JsonAdapter(BaseChatInputField.ContentAdapter::class)
data class BaseChatInputField(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("content")
    var content: Any? = null,
    @SerializedName("touched")
    var touched: Boolean? = null,
    @SerializedName("is_optional")
    val isOptional: Boolean? = null,
    @SerializedName("title")
    val title: TextData? = null,
    @SerializedName("help_text")
    val helpText: TextData? = null,
    @SerializedName("mandatory_error_text")
    val mandatoryErrorText: TextData? = null,
    @SerializedName("error_text")
    val errorText: TextData? = null
) : Serializable {

    internal class ContentAdapter : PolymorphicContentAdapterFactory<BaseChatInputField>(BaseChatInputField::class.java) {
        override fun resolve(gson: Gson, json: JsonObject, value: BaseChatInputField) {
            val type = when (value.type) {
                TYPE_TEXT -> ChatInputTextData::class.java
                TYPE_DATE_RANGE -> ChatInputDateRangePickerData::class.java
                TYPE_MEDIA -> ChatInputAttachmentData::class.java
                TYPE_RADIO_BUTTON_5 -> ChatRadioButton5Data::class.java
                else -> null
            }
            value.content = gson.parseAs(json.member("content"), type)
        }
    }

    companion object {
        const val TYPE_TEXT = "text"
        const val TYPE_DATE_RANGE = "date-range"
        const val TYPE_MEDIA = "media"
        const val TYPE_RADIO_BUTTON_5 = "radio_button_type_5"
    }
}
