// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.radiobutton.type3

import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

/** A radio option as a list row: what it shows and whether it is selected now. */
class ZRadioButton3Data(
    val id: String?,
    val title: TextData?,
    val subtitle: TextData?,
    val clickAction: ActionItemData?,
    var selected: Boolean
) : UniversalRvData, Serializable {

    companion object {
        @JvmStatic
        fun create(data: RadioButton3Data): ZRadioButton3Data = ZRadioButton3Data(
            id = data.id,
            title = data.title,
            subtitle = data.subtitle,
            clickAction = data.clickAction,
            selected = data.isDefaultSelected == true
        )
    }
}
