/*
 * Renders a vertical card holding one ChatItemSelectionSnippet per section of
 * ChatMultiItemSelectionSnippetData, plus a bottom button that is enabled only while the steppers
 * of all sections sum above zero. setData styles the container, rebuilds the section children and
 * sets margins, then computes the total. Each child's stepper callbacks recompute that total from
 * the shared snippetData, write it back into totalSelectedItemsCount, toggle the button and
 * forward the event to the outer interaction. updateStepperCount finds a child by its section's
 * index, so child order must match section order.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ChatMultiItemSelectionSnippetData
import com.zomato.chatsdk.chatuikit.data.ItemSelectionV2Data
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.uitracking.TrackingDataProvider
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.setOnClickListenerWithTracking
import com.zomato.ui.atomiclib.utils.setPartiallyRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable

class ChatMultiItemSelectionSnippet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    val interaction: ChatMultiItemSelectionSnippetInteraction? = null
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes), DataBindable<ChatMultiItemSelectionSnippetData> {

    /**
     * Holds the last non-null data bound; setData, the stepper callbacks and the click handlers
     * all read it, and totalSelectedItemsCount is written back into it.
     */
    private var snippetData: ChatMultiItemSelectionSnippetData? = null
    private val femtoSpacingPx = context.resources.getDimensionPixelOffset(R.dimen.sushi_spacing_femto)
    private val macroSpacingPx = context.resources.getDimensionPixelOffset(R.dimen.sushi_spacing_macro)
    private val defaultBackgroundColor = getResolvedColorToken(context, ColorToken.COLOR_BASE_TRANSPARENT)
    private val defaultStrokeColor = getResolvedColorToken(context, ColorToken.COLOR_BASE_TRANSPARENT)
    private val itemSelectionSnippetsLayout: LinearLayout?
    private val bottomButton: ZButton?

    interface ChatMultiItemSelectionSnippetInteraction : ChatItemSelectionSnippet.ChatItemSelectionSnippetInteraction {
        // The default empty body lets implementers ignore bottom button clicks.
        fun onChatMultiItemSelectionSnippetBottomButtonClicked(actionItemData: ActionItemData?) {}
    }

    /**
     * The click listener is attached once here. It reads snippetData only at click time, so it
     * stays valid across later setData calls.
     */
    init {
        orientation = VERTICAL
        val rootView = View.inflate(context, R.layout.chat_multi_item_selection_snippet, this)
        itemSelectionSnippetsLayout = rootView.findViewById(R.id.item_selection_snippets_layout)
        bottomButton = rootView.findViewById(R.id.bottom_button)

        setUpBottomButtonClickListener()
    }

    /**
     * Sums stepperCount over every item of every section, with null lists counting as zero. For
     * example, sections holding counts [2, 1] and [0] give 3. Counts are read from snippetData,
     * not from the child views.
     */
    private fun getTotalCount(): Int {
        var totalSelectedItemsCount = 0

        snippetData?.itemSelectionSections?.forEach { section ->
            section.itemSelectionSnippetsData?.forEach {
                totalSelectedItemsCount += it.stepperCount
            }
        }

        return totalSelectedItemsCount
    }

    override fun setData(data: ChatMultiItemSelectionSnippetData?) {
        // Null data is ignored, and the previously bound content stays on screen.
        data ?: return
        this.snippetData = data

        val topRadius = snippetData?.containerTopRadius ?: 0f
        val bottomRadius = snippetData?.containerBottomRadius ?: 0f
        // The first four entries take the top radius and the last four take the bottom radius.
        // With top 12 and bottom 0, only the top corners are rounded.
        val radii = floatArrayOf(
            topRadius, topRadius,
            topRadius, topRadius,
            bottomRadius, bottomRadius,
            bottomRadius, bottomRadius
        )

        val backgroundColor =
            getColorFromData(context, snippetData?.containerBackgroundColor) ?: defaultBackgroundColor
        val strokeColor =
            getColorFromData(context, snippetData?.containerStrokeColor) ?: defaultStrokeColor
        // The stroke width is truncated to an int, so 1.8 becomes 1; a missing width gives 0.
        val strokeWidth = snippetData?.containerStrokeWidth?.toInt() ?: 0

        setPartiallyRoundedRectangleBackgroundDrawableWithStroke(
            view = this,
            backgroundColor = backgroundColor,
            cornerRadius = radii,
            strokeColor = strokeColor,
            strokeWidth = strokeWidth
        )

        // Clips the children to the rounded background outline so they don't draw past the
        // corners.
        clipToOutline = true
        // Clearing the old children stops repeated setData calls from stacking duplicates. It also
        // keeps each child's index equal to its section's index for updateStepperCount.
        itemSelectionSnippetsLayout?.removeAllViews()

        val numItems = snippetData?.itemSelectionSections?.size ?: 0
        if (numItems > 0) {
            itemSelectionSnippetsLayout?.visibility = View.VISIBLE
        } else {
            itemSelectionSnippetsLayout?.visibility = View.GONE
        }
        // Each child gets its own interaction that captures its section. The forwarded sectionId
        // is therefore item.id rather than the child's value, and parentId is this snippet's id.
        snippetData?.itemSelectionSections?.forEach { item ->
            val itemSelectionSnippet = ChatItemSelectionSnippet(context, interaction = object : ChatItemSelectionSnippet.ChatItemSelectionSnippetInteraction {
                override fun onItemSelectionStepperIncrement(data: ItemSelectionV2Data, snippetId: String?, sectionId: String?, parentId: String?) {
                    val totalSelectedItemsCount = getTotalCount()
                    snippetData?.totalSelectedItemsCount = totalSelectedItemsCount
                    bottomButton?.setEnabled(totalSelectedItemsCount > 0)
                    interaction?.onItemSelectionStepperIncrement(data, snippetId, item.id, snippetData?.id)
                }

                override fun onItemSelectionStepperDecrement(data: ItemSelectionV2Data, snippetId: String?, sectionId: String?, parentId: String?) {
                    val totalSelectedItemsCount = getTotalCount()
                    snippetData?.totalSelectedItemsCount = totalSelectedItemsCount
                    bottomButton?.setEnabled(totalSelectedItemsCount > 0)
                    interaction?.onItemSelectionStepperDecrement(data, snippetId, item.id, snippetData?.id)
                }

                // A failed increment also recomputes the total, so the button state follows
                // whatever counts remain in the data.
                override fun onItemSelectionIncrementFail(data: ItemSelectionV2Data) {
                    val totalSelectedItemsCount = getTotalCount()
                    snippetData?.totalSelectedItemsCount = totalSelectedItemsCount
                    bottomButton?.setEnabled(totalSelectedItemsCount > 0)
                    interaction?.onItemSelectionIncrementFail(data)
                }
            })

            val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

            // Item spacing values are in dp and converted to pixels. A missing side falls back to
            // femto spacing on start, top and end, and to macro spacing at the bottom.
            val startSpacing = snippetData?.itemSpacing?.start?.let { dpToPX(it) } ?: femtoSpacingPx
            val topSpacing = snippetData?.itemSpacing?.top?.let { dpToPX(it) } ?: femtoSpacingPx
            val endSpacing = snippetData?.itemSpacing?.end?.let { dpToPX(it) } ?: femtoSpacingPx
            val bottomSpacing = snippetData?.itemSpacing?.bottom?.let { dpToPX(it) } ?: macroSpacingPx
            layoutParams.setMargins(
                startSpacing,
                topSpacing,
                endSpacing,
                bottomSpacing
            )
            itemSelectionSnippet.setData(item)
            itemSelectionSnippetsLayout?.addView(itemSelectionSnippet, layoutParams)
        }

        bottomButton?.setButtonDataWithVisibility(snippetData?.bottomButton)

        // The bottom button's margins follow the spacing config of the first section
        snippetData?.itemSelectionSections?.firstOrNull()?.spacingConfigData?.let { spacingData ->
            val layoutParamsForBottomButton = bottomButton?.layoutParams as? LayoutParams

            // Sides with no padding keep the button's current margin. Because the same params
            // object is reused, a margin set by an earlier setData call persists. For example, if
            // only topPadding 8 is given, just the top becomes dpToPX(8).
            layoutParamsForBottomButton?.let {
                val startSpacing = spacingData.startPadding?.let { dpToPX(it) } ?: layoutParamsForBottomButton.leftMargin
                val topSpacing = spacingData.topPadding?.let { dpToPX(it) } ?: layoutParamsForBottomButton.topMargin
                val endSpacing = spacingData.endPadding?.let { dpToPX(it) } ?: layoutParamsForBottomButton.rightMargin
                val bottomSpacing = spacingData.bottomPadding?.let { dpToPX(it) } ?: layoutParamsForBottomButton.bottomMargin

                layoutParamsForBottomButton.setMargins(
                    startSpacing,
                    topSpacing,
                    endSpacing,
                    bottomSpacing
                )
                // Reassigning the params makes the button lay out again with the new margins.
                bottomButton?.layoutParams = layoutParamsForBottomButton
            }
        }

        // Computed after the children are built so the button reflects the initial counts; if
        // every count is zero, it starts disabled.
        val totalSelectedItemsCount = getTotalCount()
        snippetData?.totalSelectedItemsCount = totalSelectedItemsCount
        bottomButton?.setEnabled(totalSelectedItemsCount > 0)
    }

    /**
     * indexOfFirst returns -1 when no section matches, and getChildAt(-1) returns null, so an
     * unknown sectionId does nothing. A null snippetData also makes this a no-op.
     */
    fun updateStepperCount(sectionId: String?, snippetId: String?, newCount: Int?) {
        snippetData?.itemSelectionSections?.indexOfFirst { it.id == sectionId }?.apply {
            itemSelectionSnippetsLayout?.getChildAt(this)
                ?.let { it as? ChatItemSelectionSnippet }
                ?.updateStepperCount(snippetId, newCount)
        }
    }

    private fun setUpBottomButtonClickListener() {
        bottomButton?.let {
            setOnClickListenerWithTracking(
                it,
                trackingDataGetter = { getBottomButtonTrackingData(this) },
                onClick = { view -> handleBottomButtonClick(this, view) }
            )
        }
    }

    /**
     * These helpers take the snippet explicitly and read its current snippetData when they run.
     */
    companion object {
        /**
         * The bottom button's data itself serves as the tracking provider.
         */
        private fun getBottomButtonTrackingData(view: ChatMultiItemSelectionSnippet): TrackingDataProvider? =
            view.snippetData?.bottomButton

        private fun handleBottomButtonClick(view: ChatMultiItemSelectionSnippet, newView: View) {
            // A null clickAction is still passed on to the interaction.
            val actionItemData = view.snippetData?.bottomButton?.clickAction
            view.interaction?.onChatMultiItemSelectionSnippetBottomButtonClicked(actionItemData)
        }
    }

}
