/*
 * A ConstraintLayout row that binds one ItemSelectionV2Data into an image with an optional border,
 * markdown labels, a tag, price and bottom text, a quantity stepper, and a background with
 * separate top and bottom corner radii. setData is the single entry point: it stores the item in
 * the data field and then runs the setup helpers. setupImage and setupLabels read that field, so
 * it must be assigned before they run. Stepper taps go to the optional ItemSelectionV2Interaction
 * along with the item bound at that time, and updateStepperCount changes only the displayed count.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ItemSelectionV2Data
import com.zomato.chatsdk.chatuikit.helpers.getThemedColorFromOwnerType
import com.zomato.sushilib.utils.theme.ResourceThemeResolver
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTag
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.TagData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTagData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.molecules.ZStepperV2
import com.zomato.ui.atomiclib.utils.dpToPXFloat
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.setPaddingDimens
import com.zomato.ui.atomiclib.utils.setPartiallyRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawable
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable

class ItemSelectionV2Snippet(
    context: Context,
    val interaction: ItemSelectionV2Interaction? = null
) :
    ConstraintLayout(context), DataBindable<ItemSelectionV2Data> {

    private val imageView: ZRoundedImageView?
    private val imageBorder: View?
    val tagView: ZTag?
    private val bottomText: ZTextView?
    private val labelsLayout: LinearLayout?
    private val priceText: ZTextView?
    val stepper: ZStepperV2?
    private var data : ItemSelectionV2Data? = null

    init {
        // Inflating with this as the root attaches the layout's children here, which is what lets
        // the findViewById lookups below resolve.
        inflate(context, R.layout.item_selection_v2_item, this)
        imageView = findViewById(R.id.isv2_image_view)
        imageBorder = findViewById(R.id.isv2_image_border)
        tagView = findViewById(R.id.isv2_tag)
        bottomText = findViewById(R.id.bottom_text)
        labelsLayout = findViewById(R.id.isv2_labels_layout)
        priceText = findViewById(R.id.isv2_price_text_view)
        stepper = findViewById(R.id.isv2_stepper)
    }

    /**
     * Each of the three color configs (disabled, enabled with a non-zero count, enabled at zero)
     * takes every color from the data when present, field by field, and otherwise falls back to a
     * fixed token or theme attribute.
     */
    private fun setupStepper(data: ItemSelectionV2Data) {
        stepper?.setStepperDefaultTitle(data.defaultStepperText?.text)
        // The stepper is active unless isStepperDisabled is exactly true, so a null flag counts as
        // enabled.
        stepper?.setActiveState(
            data.isStepperDisabled != true,
            ZTextData.create(12, null, context.resources.getString(R.string.chat_sdk_add)),
        )
        stepper?.setDisabledColorConfig(
            ZStepperV2.ColorConfig(
                textColor = getColorFromData(context, data.disabledStepperColorConfig?.textColor)
                    ?: getResolvedColorToken(context, ColorToken.COLOR_TEXT_QUATERNARY),
                positiveActionButtonColor = getColorFromData(context, data.disabledStepperColorConfig?.positiveActionButtonColor)
                    ?: getResolvedColorToken(context, ColorToken.COLOR_BUTTON_BACKGROUND_DISABLED),
                negativeActionButtonColor = getColorFromData(context, data.disabledStepperColorConfig?.negativeActionButtonColor)
                    ?: getResolvedColorToken(context, ColorToken.COLOR_BUTTON_BACKGROUND_DISABLED),
                borderColor = getColorFromData(context, data.disabledStepperColorConfig?.borderColor)
                    ?: getResolvedColorToken(context, ColorToken.COLOR_BUTTON_BACKGROUND_DISABLED),
                bgColor = getColorFromData(context, data.disabledStepperColorConfig?.bgColor)
                    ?: getResolvedColorToken(context, ColorToken.COLOR_BASE_WHITE)
            )
        )

        stepper?.setStepperSize(4)

        stepper?.setEnabledNonZeroColorConfig(
            ZStepperV2.ColorConfig(
                textColor = getColorFromData(context, data.stepperNonZeroColorCountConfig?.textColor)
                    ?: getResolvedColorToken(context, ColorToken.COLOR_BASE_WHITE),
                positiveActionButtonColor = getColorFromData(context, data.stepperNonZeroColorCountConfig?.positiveActionButtonColor)
                    ?: getResolvedColorToken(context, ColorToken.COLOR_BASE_WHITE),
                negativeActionButtonColor = getColorFromData(context, data.stepperNonZeroColorCountConfig?.negativeActionButtonColor)
                    ?: getResolvedColorToken(context, ColorToken.COLOR_BASE_WHITE),
                borderColor = getColorFromData(context, data.stepperNonZeroColorCountConfig?.borderColor)
                    ?: getResolvedColorToken(context, ColorToken.COLOR_BORDER_BRAND),
                bgColor = getColorFromData(context, data.stepperNonZeroColorCountConfig?.bgColor)
                    ?: getResolvedColorToken(context, ColorToken.COLOR_SURFACE_BRAND)
            )
        )

        // The zero-count fallbacks come from theme attributes rather than fixed tokens, so an
        // untouched stepper follows the current theme.
        stepper?.setEnabledZeroColorConfig(
            ZStepperV2.ColorConfig(
                textColor = getColorFromData(context, data.stepperZeroColorCountConfig?.textColor)
                    ?: ResourceThemeResolver.getThemedColorFromAttr(context, R.attr.themeColor500),
                positiveActionButtonColor = getColorFromData(context, data.stepperZeroColorCountConfig?.positiveActionButtonColor)
                    ?: ResourceThemeResolver.getThemedColorFromAttr(context,R.attr.themeColor500),
                negativeActionButtonColor = getColorFromData(context, data.stepperZeroColorCountConfig?.negativeActionButtonColor)
                    ?: ResourceThemeResolver.getThemedColorFromAttr(context, R.attr.themeColor500),
                borderColor = getColorFromData(context, data.stepperZeroColorCountConfig?.borderColor)
                    ?: ResourceThemeResolver.getThemedColorFromAttr(context,R.attr.themeColor500),
                bgColor = getColorFromData(context, data.stepperZeroColorCountConfig?.bgColor)
                    ?: ResourceThemeResolver.getThemedColorFromAttr(context,R.attr.themeColor050)
            )
        )

        stepper?.setCount(data.stepperCount)
        // With no maxCount the limit becomes Int.MAX_VALUE, leaving the stepper effectively
        // uncapped.
        stepper?.maxCount = data.maxCount ?: Int.MAX_VALUE

        // The listener is replaced on every bind and captures this call's data, so callbacks
        // report the item from the latest setData rather than reading the field.
        stepper?.setStepperInterface(object : ZStepperV2.StepperInterface {
            override fun onIncrement() {
                interaction?.onStepperIncrement(data)
            }

            override fun onDecrement() {
                interaction?.onStepperDecrement(data)
            }

            // Taps on a disabled stepper are not forwarded to the interaction.
            override fun onDisabledClick() {

            }

            override fun onIncrementFail() {
                interaction?.onIncrementFail(data)
            }

        })

    }

    /**
     * onIncrementFail has an empty default body, so implementers need only handle increment and
     * decrement.
     */
    interface ItemSelectionV2Interaction {
        fun onStepperIncrement(data: ItemSelectionV2Data)
        fun onStepperDecrement(data: ItemSelectionV2Data)
        fun onIncrementFail(data: ItemSelectionV2Data) {}
    }

    private fun setupTag(data: TagData?) {
        tagView?.tagSize = 3
        // defaultTagType 2 is passed for use when the tag data does not set its own type.
        tagView?.setZTagDataWithVisibility(ZTagData.create(data, defaultTagType = 2))
        val horizontalSpace = AtomicUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_micro)
        // Applies the same micro spacing to all four sides of the tag.
        tagView?.setPadding(horizontalSpace, horizontalSpace, horizontalSpace, horizontalSpace)
    }

    private fun setupLabels(labelList: List<TextData?>?) {
        // Clearing first keeps a rebind from appending a second set of labels to the old ones.
        labelsLayout?.removeAllViews()
        labelList?.forEach {
            val label = ZTextView(context).apply {
                // This assignment writes the themed color back into the caller's TextData object,
                // so the item's label list is changed in place. Null entries still produce an
                // empty ZTextView.
                it?.color = getThemedColorFromOwnerType(it?.color, this@ItemSelectionV2Snippet.data)
                setTextDataWithMarkdown(ZTextData.create(12, it))
                setPaddingDimens(end = R.dimen.sushi_spacing_micro)
            }
            labelsLayout?.addView(label)
        }
    }


    private fun setupImage(imageData: ImageData?) {
        // There are three cases. An image with shouldHideImageBorder true hides the border; any
        // other image shows it as an elevated-surface rounded rectangle; no image hides it. This
        // depends on setData having stored data first.
        if (imageData != null && data?.shouldHideImageBorder == true) {
            imageBorder?.visibility = View.GONE
        } else if (imageData != null) {
            imageBorder?.visibility = View.VISIBLE
            imageBorder?.setRoundedRectangleBackgroundDrawable(
                color = getResolvedColorToken(
                    context,
                    ColorToken.COLOR_SURFACE_ELEVATED
                ),
                cornerRadius = AtomicUiKit.getDimensionPixelOffset(
                    R.dimen.sushi_corner_radius
                )
            )
        } else {
            imageBorder?.visibility = View.GONE
        }
        // The image view's own visibility is left to setImageDataWithVisibility.
        imageView?.setImageDataWithVisibility(imageData)

    }

    override fun setData(data: ItemSelectionV2Data?) {
        // A null item is ignored, so the views keep showing the previous bind.
        if(data == null) return
        this.data = data
        // The placeholder image is used only when the item has no image.
        setupImage(this.data?.image ?: this.data?.placeHolderImage)
        setupLabels(this.data?.labelList)
        setupTag(this.data?.tag)
        this.data?.let { setupStepper(it) }
        // The price uses text type 33, while labels and bottom text use 12.
        priceText.setTextDataWithMarkdown(
            ZTextData.create(
                33,
                this@ItemSelectionV2Snippet.data?.price,
                defaultTextColor = R.attr.color_text_default
            )
        )
        val bottomTextData = this@ItemSelectionV2Snippet.data?.bottomText
        bottomText.setTextDataWithMarkdown(
            ZTextData.create(
                12,
                bottomTextData,
                defaultTextColor = R.attr.color_text_default
            )
        )

        val topRadius = this.data?.snippetTopRadius ?: 0f
        val bottomRadius = this.data?.snippetBottomRadius ?: 0f
        // The first four entries use topRadius and the last four use bottomRadius. In Android's
        // usual x,y-pair order starting at top-left and going clockwise, top 8f with bottom 0f
        // gives [8,8,8,8,0,0,0,0], which rounds only the top corners.
        val radii =
            floatArrayOf(topRadius, topRadius, topRadius, topRadius, bottomRadius, bottomRadius, bottomRadius, bottomRadius)
        val bgColor = getColorFromData(context, this.data?.snippetBgColor)
            ?: getResolvedColorToken(context, ColorToken.COLOR_BASE_TRANSPARENT)
        // Only the first border color is used. A missing or empty color list falls back to
        // transparent.
        val borderColor = getColorFromData(context, this.data?.snippetBorder?.colors?.getSafely(0))
            ?: getResolvedColorToken(context, ColorToken.COLOR_BASE_TRANSPARENT)
        // The dp width is converted to pixels and truncated. For example, 1.5dp at density 2 gives
        // 3px, 0.4dp gives 0.8 which becomes 0, and a null width gives no stroke.
        val borderWidth = this.data?.snippetBorder?.width?.dpToPXFloat()?.toInt() ?: 0
        setPartiallyRoundedRectangleBackgroundDrawableWithStroke(bgColor, radii, borderColor, borderWidth)
    }

    /**
     * This changes only the stepper display. data.stepperCount keeps its old value, so a later
     * setData with the same object restores that count.
     */
    fun updateStepperCount(newCount: Int) {
        stepper?.setCount(newCount)
    }

}
