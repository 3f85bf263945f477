/*
 * Serializable bundle of a text-input bottom sheet's titles, optional buttons, Zia type and
 * editable text.
 */
package com.zomato.chatsdk.activities

import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class TextInputBottomSheetFragmentData(
    val titles: List<TextData>,
    val buttons: ArrayList<ButtonData?>?,
    val type: TextInputBottomSheetZiaType,
    var editableText: String? = null
) : Serializable
