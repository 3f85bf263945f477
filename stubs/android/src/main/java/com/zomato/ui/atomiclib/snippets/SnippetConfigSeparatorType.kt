// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.snippets

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.GradientColorData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

/**
 * A separator row of a list: its [type] ("line", "dashed", "dashed_medium", "thick",
 * "vertical_dotted"), its line colour, background and an optional gradient.
 */
class SnippetConfigSeparatorType(
    val type: String? = null,
    var colorData: ColorData? = null,
    var bgColor: ColorData? = null,
    var gradient: GradientColorData? = null
) : UniversalRvData, Serializable
