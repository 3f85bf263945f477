// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.radiobutton.type5

import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

/** A form radio option as a list row: what it shows and whether it is selected now. */
class ZRadioButton5Data(
    val id: String?,
    val parentId: String?,
    val title: TextData?,
    var isSelected: Boolean
) : UniversalRvData, Serializable {

    companion object {
        @JvmStatic
        fun create(data: BaseRadioButton5Data): ZRadioButton5Data = ZRadioButton5Data(
            id = data.id,
            parentId = data.parentId,
            title = data.title,
            isSelected = data.isDefaultSelected == true
        )
    }
}
