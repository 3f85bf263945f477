// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.imagetext.type27

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.button.ButtonData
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
 * A card: an image beside a title and subtitle with a button below, and a tap action.
 * Its side spacing in a list follows the configuration set on it.
 */
data class ImageTextSnippetDataType27(
    override val id: String? = null,
    val imageData: ImageData? = null,
    val titleData: TextData? = null,
    val subtitleData: TextData? = null,
    val buttonData: ButtonData? = null,
    val clickAction: ActionItemData? = null,
    override var bgColor: ColorData? = null
) : BaseSnippetData(), UniversalRvData, IdentifierInterface, BackgroundColorProvider,
    SpacingConfigurationHolder, ShadowDecorationInterface, Serializable {

    @Transient
    private var spacingHolder: SpacingConfigurationHolder? = null

    private var addShadow: Boolean? = null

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
