/*
 * Renders a chat card as a header with a themed, rounded and bordered background above a vertical
 * list of ItemSelectionV2Snippet rows, each followed by a ZSeparator. setData rebuilds the whole
 * list from ChatItemSelectionSectionData. Each row reports stepper taps to this view, which checks
 * the new count against the row's bounds, writes it back onto the row's ItemSelectionV2Data and
 * then calls the interaction. Rows are tagged with their snippetId, so updateStepperCount can
 * later find a row and push a count into it, but only after setData has built the rows.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ChatItemSelectionSectionData
import com.zomato.chatsdk.chatuikit.data.ItemSelectionV2Data
import com.zomato.chatsdk.chatuikit.helpers.getThemedColorFromOwnerType
import com.zomato.ui.atomiclib.atom.ZSeparator
import com.zomato.ui.atomiclib.atom.staticviews.StaticTextView
import com.zomato.ui.atomiclib.atom.staticviews.setTextData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.snippets.SnippetConfigSeparatorType
import com.zomato.ui.atomiclib.utils.dpToPXFloat
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setPaddingFromSpacingConfigData
import com.zomato.ui.atomiclib.utils.setPartiallyRoundedRectangleBackgroundDrawableWithStroke

class ChatItemSelectionSnippet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    var interaction: ChatItemSelectionSnippetInteraction? = null
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes),
    DataBindable<ChatItemSelectionSectionData> {
    /**
     * Every method has an empty default body, so an implementer overrides only the callbacks it
     * needs.
     */
    interface ChatItemSelectionSnippetInteraction {
        fun onItemSelectionStepperIncrement(
            data: ItemSelectionV2Data,
            snippetId: String? = null,
            sectionId: String? = null,
            parentId: String? = null
        ) { }

        fun onItemSelectionStepperDecrement(
            data: ItemSelectionV2Data,
            snippetId: String? = null,
            sectionId: String? = null,
            parentId: String? = null
        ) { }

        /**
         * Called both when this view's own max check rejects an increment and when a row reports a
         * failure itself.
         */
        fun onItemSelectionIncrementFail(data: ItemSelectionV2Data) {}
    }

    private var sectionData: ChatItemSelectionSectionData? = null

    /**
     * Fallback colours are resolved once, when the view is built, and are used when the data gives
     * no header background or border colour.
     */
    private val surfacePrimaryColor = getResolvedColorToken(context, ColorToken.COLOR_SURFACE_PRIMARY)
    private val baseTransparentColor = getResolvedColorToken(context, ColorToken.COLOR_BASE_TRANSPARENT)

    val headerView: StaticTextView?
    val sectionsContainer: LinearLayout?

    init {
        val view = inflate(context, R.layout.chat_item_selection_snippet, this)
        headerView = view.findViewById(R.id.header)
        sectionsContainer = view.findViewById(R.id.sections_container)
        this.orientation = VERTICAL
    }

    /**
     * A null argument is ignored and leaves the current header and rows as they are.
     */
    override fun setData(t: ChatItemSelectionSectionData?) {
        if (t == null) return

        this.sectionData = t

        // Radii are converted from dp to pixels. The first four array values use topRadius and the
        // last four use bottomRadius, so only the top or bottom corners round. A missing radius
        // gives square corners.
        val radius = sectionData?.headerContainerData?.topRadius?.dpToPXFloat() ?: 0f
        val bottomRadius = sectionData?.headerContainerData?.bottomRadius?.dpToPXFloat() ?: 0f
        val radii = floatArrayOf(
            radius,
            radius,
            radius,
            radius,
            bottomRadius,
            bottomRadius,
            bottomRadius,
            bottomRadius
        )

        headerView?.setTextData(
            ZTextData.create(
                33,
                sectionData?.headerContainerData?.headerTextData?.also {
                    // Writes the themed colour back onto the header text data object before it is
                    // shown.
                    it.color = getThemedColorFromOwnerType(it.color, sectionData)
                }
            )
        )

        headerView?.also {
            it.setPartiallyRoundedRectangleBackgroundDrawableWithStroke(
                getColorFromData(context, getThemedColorFromOwnerType(sectionData?.headerContainerData?.headerBgColor, sectionData))
                    ?: surfacePrimaryColor,
                radii,
                getColorFromData(context, sectionData?.headerContainerData?.border?.colors?.getSafely(0))
                    ?: baseTransparentColor,
                sectionData?.headerContainerData?.border?.width?.dpToPXFloat()?.toInt() ?: 0
            )
        }

        headerView?.setPaddingFromSpacingConfigData(sectionData?.headerContainerData?.spacingConfigData)

        val sections = sectionData?.itemSelectionSnippetsData
        val sectionsSize = sections?.size ?: 0

        // Old rows are removed first so that binding again does not stack duplicate rows and
        // separators.
        sectionsContainer?.removeAllViews()

        // A null or empty list hides the container, which then takes no space.
        if (sectionsSize == 0) {
            sectionsContainer?.visibility = GONE
        } else {
            sectionsContainer?.visibility = VISIBLE
            sections?.forEach { dataItemSelectionSnippetData ->
                val itemSelectionSnippet = ItemSelectionV2Snippet(context, object : ItemSelectionV2Snippet.ItemSelectionV2Interaction {
                    override fun onStepperIncrement(data: ItemSelectionV2Data) {
                        // A null interval counts as 1. Example: count 2 and interval null give 3,
                        // which is accepted when maxCount is 3 and rejected when it is 2. A null
                        // maxCount is treated as 0, so any increment above zero fails.
                        val interval = data.stepperInterval ?: 1
                        val nextStepperCount = data.stepperCount + interval

                        if (nextStepperCount > data.maxCount ?: 0) {
                            interaction?.onItemSelectionIncrementFail(data)
                            return
                        }

                        data.stepperCount = nextStepperCount

                        // Only snippetId is passed, so sectionId and parentId reach the listener
                        // as null.
                        interaction?.onItemSelectionStepperIncrement(data, data.snippetId)
                    }

                    override fun onStepperDecrement(data: ItemSelectionV2Data) {
                        val interval = data.stepperInterval ?: 1
                        val nextStepperCount = data.stepperCount - interval

                        // Example: count 1 with interval 2 gives -1, so the tap is dropped without
                        // any callback and the count stays 1.
                        if (nextStepperCount < 0) {
                            return
                        }

                        data.stepperCount = nextStepperCount

                        interaction?.onItemSelectionStepperDecrement(data, data.snippetId)
                    }

                    override fun onIncrementFail(data: ItemSelectionV2Data) {
                        interaction?.onItemSelectionIncrementFail(data)
                    }
                })
                // The tag is the lookup key for updateStepperCount. When two rows share an id, the
                // first one in the container is found.
                itemSelectionSnippet.tag = dataItemSelectionSnippetData.snippetId
                itemSelectionSnippet.setData(dataItemSelectionSnippetData)
                // Every row gets the same section-level spacing, not spacing of its own.
                itemSelectionSnippet.setPaddingFromSpacingConfigData(sectionData?.spacingConfigData)
                sectionsContainer?.addView(itemSelectionSnippet)

                // With no bottomSeparator, a "line" separator is used, so each row, the last
                // included, is followed by one.
                val separatorData = dataItemSelectionSnippetData.bottomSeparator ?: SnippetConfigSeparatorType("line")

                val separator = ZSeparator(this.context)
                // Maps the separator type string to the ZSeparator type value
                separator.zSeparatorType = when (separatorData.type) {
                    "dashed_medium", "dashed" -> 4
                    "thick" -> 5
                    "vertical_dotted" -> 3
                    else -> 0
                }
                // Falls back to the subtle border colour token when the separator data has no
                // colour.
                separator.separatorColor = getColorFromData(separator.context, separatorData.colorData) ?: getResolvedColorToken(separator.context, ColorToken.COLOR_BORDER_SUBTLE)
                sectionsContainer?.addView(separator, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    /**
     * A null count, or no row tagged with snippetId, leaves everything unchanged. The count goes
     * to the row as given, without the max and zero checks that stepper taps go through.
     */
    fun updateStepperCount(snippetId: String?, newCount: Int?) {
        val snippet = sectionsContainer?.findViewWithTag<ItemSelectionV2Snippet>(snippetId)
        if (newCount == null) return
        snippet?.updateStepperCount(newCount)
    }

}
