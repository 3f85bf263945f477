// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.separator.textseparator

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.interfaces.BackgroundColorProvider
import com.zomato.ui.atomiclib.snippets.ItemSpacing
import com.zomato.ui.atomiclib.snippets.SnippetConfigSeparator
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.interfaces.ItemSpacingInterface
import java.io.Serializable

/**
 * A separator line with its title in the middle, drawn as [separator] configures it, on
 * [bgColor], with [itemSpacing] (dp) around it.
 */
data class ZSeparatorWithTextData(
    val separator: SnippetConfigSeparator? = null,
    override var bgColor: ColorData? = null
) : UniversalRvData, BackgroundColorProvider, ItemSpacingInterface, Serializable {

    override var itemSpacing: ItemSpacing? = null
}
