/*
 * Describes a text input row as a ChatBaseInput item; valueText and errorText are var, so they can
 * be changed on the same instance after it is built.
 */
package com.zomato.chatsdk.chatuikit.rv.data

import com.zomato.ui.atomiclib.data.text.TextData

class ChatInputTextViewData(
    override val id: String?,
    val title: TextData?,
    val hint: TextData?,
    val inputType: String?,
    val isDisabled: Boolean?,
    var valueText: TextData?,
    val minLines: Int? = null,
    val maxLines: Int? = null,
    var errorText: TextData? = null,
    val helpText: TextData? = null
) : ChatBaseInput {

    /**
     * String keys that inputType may hold; this class only stores the value and never checks it
     * against them.
     */
    companion object {
        const val INPUT_TYPE_TEXT = "text"
        const val INPUT_TYPE_CAP_SENTENCE = "cap_sentence"
        const val INPUT_TYPE_NUMBER = "numeric"
        const val INPUT_TYPE_CAPITAL = "capitals"
        const val INPUT_TYPE_DATE = "date"
        const val INPUT_TYPE_WORD_CAPITALS = "word_caps"
        const val INPUT_TYPE_ALPHANUMERIC = "alphanumeric"
        const val INPUT_TYPE_PHONE = "phone"
        const val INPUT_TYPE_DECIMAL = "decimal"
    }
}
