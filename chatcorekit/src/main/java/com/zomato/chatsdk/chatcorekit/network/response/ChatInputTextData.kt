/*
 * A text input of a form: its hint, keyboard kind, lines, length limit, whether it is disabled,
 * a value to show, the text typed so far (set on this side) and extra data sent back with the
 * answer. It holds an acceptable answer when the text is not blank and within the limit.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ChatInputTextData(
    @SerializedName("edit_text_value")
    var editTextValue: String? = null,
    @SerializedName("max_text_length")
    val maxTextLength: Int? = null,
    @SerializedName("hint")
    val hint: TextData? = null,
    @SerializedName("input_type")
    val inputType: String? = null,
    @SerializedName("is_disabled")
    val isDisabled: Boolean? = null,
    @SerializedName("value_text")
    val valueText: TextData? = null,
    @SerializedName("min_lines")
    val minLines: Int? = null,
    @SerializedName("max_lines")
    val maxLines: Int? = null,
    @SerializedName("meta_data")
    val metaData: MutableMap<String, Any?>? = null
) : Serializable, ChatInputFieldData {

    override fun isEmpty(): Boolean = editTextValue.isNullOrBlank()

    override fun isValid(): Boolean {
        val limit = maxTextLength
        return !isEmpty() && (limit == null || (editTextValue?.length ?: 0) <= limit)
    }
}
