// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.checkbox.type1

import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

/** One checkbox option: its id, title and subtitle, whether it is ticked and whether it can be changed. */
data class CheckBoxModel(
    val id: String? = null,
    val title: TextData? = null,
    val subtitle: TextData? = null,
    var isChecked: Boolean? = null,
    val isDisabled: Boolean? = null
) : UniversalRvData, Serializable
