// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.data.textfield

import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

/** A text input field: its id, a title above it, the hint shown while empty and the text typed so far. */
data class TextFieldType2Data(
    val id: String? = null,
    val title: TextData? = null,
    val placeholder: TextData? = null,
    var text: String? = null
) : UniversalRvData, Serializable
