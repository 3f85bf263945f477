// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.radiobutton.type8

import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

/**
 * One option of a single-choice list: its title and subtitle, the action it stands for
 * ([payload]), whether it is selected and whether its radio button is shown (shown when null).
 */
data class RadioButtonDataType8(
    val id: String? = null,
    val title: TextData? = null,
    val subtitle: TextData? = null,
    val payload: ActionItemData? = null,
    var isDefaultSelected: Boolean? = null,
    val shouldShowRadioButton: Boolean? = null
) : UniversalRvData, Serializable
