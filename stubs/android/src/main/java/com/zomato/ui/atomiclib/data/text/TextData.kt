// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.text

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.action.ActionItemData
import java.io.Serializable

/**
 * A text as the server sends it. [isMarkdown] is 1 when [text] uses the markdown subset,
 * [markDownVersion] picks its dialect; [alignment] is "left", "center" or "right".
 */
data class TextData @JvmOverloads constructor(
    var text: String? = null,
    var color: ColorData? = null,
    val font: TextSizeData? = null,
    val prefixIcon: IconData? = null,
    val suffixIcon: IconData? = null,
    val alignment: String? = null,
    val bgColor: ColorData? = null,
    val borderColor: ColorData? = null,
    val markDownVersion: Int? = null,
    val isClickable: Boolean? = null,
    val clickAction: ActionItemData? = null,
    val accessibilityText: String? = null,
    val letterSpacing: Float? = null,
    val isMarkdown: Int? = null,
    val maxLines: Int? = null,
    val minLines: Int? = null,
    val animationDuration: Int? = null
) : Serializable
