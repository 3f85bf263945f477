// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.imagetext.type45

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.interfaces.BackgroundColorProvider
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.data.interfaces.ShadowDecorationInterface
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.snippets.BaseSnippetData
import com.zomato.ui.atomiclib.utils.rv.data.SpacingConfigurationHolder
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

/**
 * A grid tile: an image above a title and subtitle, and a tap action. The tile drops its
 * pressed-state animation when asked to.
 * Its side spacing in a list follows the configuration set on it.
 */
data class ImageTextSnippetDataType45(
    override val id: String? = null,
    val imageData: ImageData? = null,
    val titleData: TextData? = null,
    val subtitleData: TextData? = null,
    val clickAction: ActionItemData? = null,
    override var bgColor: ColorData? = null
) : BaseSnippetData(), UniversalRvData, IdentifierInterface, BackgroundColorProvider,
    SpacingConfigurationHolder, ShadowDecorationInterface, Serializable {

    @Transient
    private var spacingHolder: SpacingConfigurationHolder? = null

    private var addShadow: Boolean? = null

    private var removeStateListAnimator: Boolean = false

    fun setShouldRemoveStateListAnimator(shouldRemove: Boolean) {
        removeStateListAnimator = shouldRemove
    }

    fun getShouldRemoveStateListAnimator(): Boolean = removeStateListAnimator

    fun setSpacingConfiguration(spacingConfiguration: SpacingConfigurationHolder?) {
        spacingHolder = spacingConfiguration
    }

    override fun getLeftSpacing(): Int = spacingHolder?.getLeftSpacing() ?: 0

    override fun getRightSpacing(): Int = spacingHolder?.getRightSpacing() ?: 0

    override fun getShouldAddShadow(): Boolean? = addShadow

    override fun setShouldAddShadow(shouldAddShadow: Boolean?) {
        addShadow = shouldAddShadow
    }
}
