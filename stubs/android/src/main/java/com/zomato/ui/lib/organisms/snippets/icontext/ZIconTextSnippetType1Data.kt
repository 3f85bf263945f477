// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.icontext

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.interfaces.BackgroundColorProvider
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.interfaces.RoundedShapeInterface
import java.io.Serializable

/**
 * A row with an icon before a title and subtitle, on [bgColor] with rounded top and bottom
 * corners (dp), and optional separator lines above and below it.
 */
data class ZIconTextSnippetType1Data(
    val leftIcon: IconData? = null,
    val title: TextData? = null,
    val subtitle: TextData? = null,
    override var bgColor: ColorData? = null,
    override var topRadius: Float? = null,
    override var bottomRadius: Float? = null,
    val showTopSeparator: Boolean = false,
    val showBottomSeparator: Boolean = false
) : UniversalRvData, BackgroundColorProvider, RoundedShapeInterface, Serializable
