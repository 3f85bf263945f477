// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.zbutton

import com.zomato.ui.atomiclib.R
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.utils.rv.data.SpacingConfigurationHolder
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

/**
 * The "see more / see less" row under a collapsed list. It shows [collapsedText] while collapsed
 * and [expandedText] while [expanded]; a tap reports [clickAction], whose snippet identifier
 * names the list it folds. Its side spacing follows the configuration set on it.
 */
class ZCollapsibleButtonRendererData(
    val bgColorData: ColorData? = null,
    val borderColorData: ColorData? = null,
    actionItemData: ActionItemData,
    val bottomRadius: Float? = null
) : UniversalRvData, SpacingConfigurationHolder, Serializable {

    val clickAction: ActionItemData = actionItemData

    var expanded: Boolean = false

    val expandedText: ButtonData? = ButtonData().apply { text = AtomicUiKit.getString(R.string.atomiclib_see_less) }

    val collapsedText: ButtonData? = ButtonData().apply { text = AtomicUiKit.getString(R.string.atomiclib_see_more) }

    private var spacingConfiguration: SpacingConfigurationHolder? = null

    fun setSpacingConfiguration(spacingConfiguration: SpacingConfigurationHolder?) {
        this.spacingConfiguration = spacingConfiguration
    }

    override fun getLeftSpacing(): Int = spacingConfiguration?.getLeftSpacing() ?: 0

    override fun getRightSpacing(): Int = spacingConfiguration?.getRightSpacing() ?: 0
}
