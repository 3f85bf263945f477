// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data

import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.image.Border
import java.io.Serializable

/**
 * An icon of the kit's icon font: [code] is the glyph's code point in hex (e.g. "E8FE"),
 * [fontWeight] the weight ("400".."800") it is drawn with.
 */
data class IconData @JvmOverloads constructor(
    val code: String? = null,
    val fontWeight: String? = null,
    var color: ColorData? = null,
    var bgColor: ColorData? = null,
    val border: Border? = null,
    val clickAction: ActionItemData? = null
) : Serializable
