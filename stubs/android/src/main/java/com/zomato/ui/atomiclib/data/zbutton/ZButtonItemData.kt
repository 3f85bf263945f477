// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.zbutton

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/**
 * A button shown as its own list row. [width]/[height] are layout params
 * (-1 match parent, -2 wrap content); [type] and [size] as in ButtonData.
 */
data class ZButtonItemData(
    val width: Int = -1,
    val height: Int = -2,
    val type: String? = null,
    val size: String? = null,
    val text: TextData? = null,
    val clickAction: ActionItemData? = null,
    val bgColor: ColorData? = null,
    val id: String? = null
) : Serializable
