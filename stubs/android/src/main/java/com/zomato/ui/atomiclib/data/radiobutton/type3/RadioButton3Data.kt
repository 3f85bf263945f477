// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.radiobutton.type3

import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/** A radio option as the server lists it: title, subtitle, the action it carries and whether it starts selected. */
data class RadioButton3Data(
    val id: String? = null,
    val title: TextData? = null,
    val subtitle: TextData? = null,
    val clickAction: ActionItemData? = null,
    var isDefaultSelected: Boolean? = null
) : Serializable
