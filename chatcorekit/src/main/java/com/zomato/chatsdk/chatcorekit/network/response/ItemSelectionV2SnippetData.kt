/*
 * An item of a multi-item selection snippet: its texts, picture, tag and colour, the separator
 * under it, its stepper (count, bounds, step, size, texts, state and colours), and the count the
 * user has picked (set on this side).
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.TagData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.snippets.SnippetConfigSeparatorType
import java.io.Serializable

/**
 * Holds one row of the item selection page as Gson reads it through the SerializedName keys.
 * Stepper settings sit in ItemSelectionStepperData, whose colours come from StepperColorConfigs,
 * which holds one StepperColorConfig per state. Every property is nullable with a null default, so
 * a key missing from the JSON leaves null. Because every parameter has a default, Kotlin also
 * gives the class a no-argument constructor. Only updatedCount is a var, so it is the one field
 * that can change after parsing. The outer class and each nested class are Serializable, so a
 * whole item, stepper included, can travel through Java serialization.
 */
data class ItemSelectionV2SnippetData(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("title")
    val title: TextData? = null,
    @SerializedName("subtitle")
    val subtitle: TextData? = null,
    @SerializedName("subtitle2")
    val subtitle2: TextData? = null,
    @SerializedName("left_image")
    val leftImage: ImageData? = null,
    @SerializedName("bottom_tag")
    val bottomTag: TagData? = null,
    @SerializedName("bottom_text_data")
    val bottomTextData: TextData? = null,
    @SerializedName("snippet_bg_color")
    val snippetBgColor: ColorData? = null,
    @SerializedName("bottom_separator")
    val bottomSeparator: SnippetConfigSeparatorType? = null,
    @SerializedName("placeholder_image")
    val placeholderImage: ImageData? = null,
    @SerializedName("updated_count")
    var updatedCount: Int? = null,
    @SerializedName("item_selection_stepper_data")
    val itemSelectionStepperData: ItemSelectionStepperData? = null
) : Serializable {

    /**
     * The values are taken as sent and nothing here checks them. count, minValue, maxValue and
     * interval are separate nullable ints, and nothing makes minValue at most maxValue or keeps
     * count between them, so a reader must handle null and out-of-order bounds itself.
     * stepperStateData carries a state whose only defined value is disabled, and colorConfigs
     * picks the colours for each state.
     */
    data class ItemSelectionStepperData(
        @SerializedName("count")
        val count: Int? = null,
        @SerializedName("min_value")
        val minValue: Int? = null,
        @SerializedName("max_value")
        val maxValue: Int? = null,
        @SerializedName("interval")
        val interval: Int? = null,
        @SerializedName("stepper_size")
        val stepperSize: String? = null,
        @SerializedName("max_quantity_breach_string")
        val maxQuantityBreachString: String? = null,
        @SerializedName("initial_text_data")
        val initialTextData: TextData? = null,
        @SerializedName("stepper_state_data")
        val stepperStateData: ItemSelectionV2StepperStateData? = null,
        @SerializedName("color_configs")
        val colorConfigs: StepperColorConfigs? = null
    ) : Serializable

    /** The stepper's colours at zero, above zero, and when disabled. */
    data class StepperColorConfigs(
        @SerializedName("enabled_zero_color_config")
        val enabledZeroColorConfig: StepperColorConfig? = null,
        @SerializedName("enabled_non_zero_color_config")
        val enabledNonZeroColorConfig: StepperColorConfig? = null,
        @SerializedName("disabled_color_config")
        val disabledColorConfig: StepperColorConfig? = null
    ) : Serializable

    /**
     * One colour set for the stepper: text, the positive and negative action buttons, border and
     * background. Any of them may be null, and this class supplies no fallback.
     */
    data class StepperColorConfig(
        @SerializedName("text_color")
        val textColor: ColorData? = null,
        @SerializedName("positive_action_button_color")
        val positiveActionButtonColor: ColorData? = null,
        @SerializedName("negative_action_button_color")
        val negativeActionButtonColor: ColorData? = null,
        @SerializedName("border_color")
        val borderColor: ColorData? = null,
        @SerializedName("bg_color")
        val bgColor: ColorData? = null
    ) : Serializable
}
