// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.radiobutton.type5

import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/** A radio option of a form: its id, the id of the field it belongs to, its label and whether it starts selected. */
open class BaseRadioButton5Data(
    open var id: String? = null,
    open var parentId: String? = null,
    open val title: TextData? = null,
    open val isDefaultSelected: Boolean? = null
) : Serializable
