/*
 * Holds the display and stepper settings for one selectable item as a recycler-view data object,
 * with no logic of its own. The min and max counts, interval and three stepper color configs sit
 * beside a mutable stepperCount. The radius and background fields it overrides from the
 * rounded-shape and background interfaces are vars, so they can be changed after construction.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.chatsdk.chatuikit.helpers.OwnerTypeProvider
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.TagData
import com.zomato.ui.atomiclib.data.image.Border
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.interfaces.BackgroundColorProvider
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.snippets.SnippetConfigSeparatorType
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.interfaces.RoundedShapeInterface

/**
 * Because this is a data class, equals and hashCode include stepperCount, so changing the count in
 * place also changes how two instances compare. Nullable flags such as isStepperDisabled default
 * to false but can still be passed as null.
 */
data class ItemSelectionV2Data(
    
    val id: Long?,
    val labelList: List<TextData>?,
    val price: TextData?,
    val image: ImageData?,
    val tag: TagData?,
    var stepperCount: Int = INITIAL_STEPPER_COUNT,
    val bottomText: TextData?,
    val isStepperDisabled: Boolean? = false,
    val shouldHideImageBorder: Boolean? = false,
    override var topRadius: Float? = null,
    override var bottomRadius: Float? = null,
    val snippetId: String? = null,
    val snippetBgColor: ColorData? = null,
    val snippetTopRadius: Float? = null,
    val snippetBottomRadius: Float? = null,
    val snippetBorder: Border? = null,
    val defaultStepperText: TextData? = null,
    val placeHolderImage: ImageData? = null,
    val stepperZeroColorCountConfig: ItemSelectionV2StepperColorConfig? = null,
    val stepperNonZeroColorCountConfig: ItemSelectionV2StepperColorConfig? = null,
    val disabledStepperColorConfig: ItemSelectionV2StepperColorConfig? = null,
    val minCount: Int? = null,
    val maxCount: Int? = null,
    val stepperSize: String? = null,
    val maxQuantityBreachString: String? = null,
    val stepperInterval: Int? = null,
    val bottomSeparator: SnippetConfigSeparatorType? = null,
    override var bgColor: ColorData? = null,
    override val isUserTheSender: Boolean? = null
): UniversalRvData, RoundedShapeInterface, BackgroundColorProvider, OwnerTypeProvider {

    /**
     * Default for stepperCount when no value is given, so a new item starts at a count of zero.
     */
    companion object { const val INITIAL_STEPPER_COUNT = 0 }
}
