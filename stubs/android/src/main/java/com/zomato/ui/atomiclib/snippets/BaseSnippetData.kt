// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.snippets

import com.zomato.ui.atomiclib.data.image.Border
import com.zomato.ui.atomiclib.utils.rv.interfaces.BorderProvider
import com.zomato.ui.atomiclib.utils.rv.interfaces.HighlightData
import com.zomato.ui.atomiclib.utils.rv.interfaces.ItemSpacingInterface
import com.zomato.ui.atomiclib.utils.rv.interfaces.RoundedShapeInterface
import com.zomato.ui.atomiclib.utils.rv.interfaces.SnippetHighlightInterface
import java.io.Serializable

/**
 * What every snippet's data carries for the list it sits in: its spacing, the radii of its row
 * background, its border, its highlight and what a screen reader says for it.
 */
open class BaseSnippetData : ItemSpacingInterface, RoundedShapeInterface, BorderProvider,
    SnippetHighlightInterface, Serializable {

    override var itemSpacing: ItemSpacing? = null

    override var topRadius: Float? = null

    override var bottomRadius: Float? = null

    override var border: Border? = null

    override var highlightData: HighlightData? = null

    var contentDescription: AccessibilityVoiceOverData? = null
}
