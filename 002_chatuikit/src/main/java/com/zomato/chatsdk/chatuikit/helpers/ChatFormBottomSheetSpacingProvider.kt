/*
 * Supplies the form bottom sheet's list spacing by handing BaseSpacingConfigurationProvider one
 * lambda per rule, and each lambda forwards the item index to a private companion function.
 * Between and leading spacing both return the betweenSpacing argument. Trailing spacing is always
 * the base dimension, and only index 0 counts as the first item. No index is ever skipped, and the
 * side-spacing lambda returns null for every position. Only date range pickers and input text
 * items opt out of between-spacing, judged by their type in the adapter.
 */
package com.zomato.chatsdk.chatuikit.helpers

import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.atoms.data.ChatDateRangePickerViewData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.rv.data.ChatInputTextViewData
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.helper.BaseSpacingConfigurationProvider

/**
 * The default betweenSpacing is read through ChatUiKit once, when the provider is constructed, and
 * is captured by the between and leading lambdas.
 */
class ChatFormBottomSheetSpacingProvider(
    // Here betweenSpacing is the default value of spacing which is applied between any two items.
    betweenSpacing: Int = ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_extra),
    adapter: UniversalAdapter
) : BaseSpacingConfigurationProvider(
    resolvedBetweenSpacing = { index -> resolveBetweenSpacing(betweenSpacing, index) },
    shouldSkipSpacing = { index -> shouldSkipSpacing(index) },
    shouldConsiderAsFirstItem = { index -> isFirstItem(index) },
    shouldApplyBetweenSpacing = { index -> shouldApplySpacing(adapter, index) },
    resolvedLeadingSpacing = { index -> resolveLeadingSpacing(betweenSpacing, index) },
    resolvedTrailingSpacing = { index -> getBaseSpacing(index) },
    getLeftRightSpacing = { _, _, _, _, _ -> null }
) {
    companion object {
        private fun resolveBetweenSpacing(
            betweenSpacing: Int,
            index: Int,
        ): Int = betweenSpacing

        @Suppress("UNUSED_PARAMETER")
        private fun shouldSkipSpacing(index: Int): Boolean = false

        private fun isFirstItem(index: Int): Boolean = index == 0

        /**
         * Returns false only for ChatDateRangePickerViewData and ChatInputTextViewData. Every
         * other item gets between-spacing, and so does a null item, because a `!is` test on null
         * is true.
         */
        private fun shouldApplySpacing(
            adapter: UniversalAdapter,
            index: Int,
        ): Boolean {
            val item = adapter.getItem(index)
            // Here we can add conditions to customize in case of custom behaviour for different items.
            // Exception for datepicker and input text box
            return item !is ChatDateRangePickerViewData && item !is ChatInputTextViewData
        }

        private fun resolveLeadingSpacing(
            betweenSpacing: Int,
            index: Int,
        ): Int = betweenSpacing

        /**
         * The index is ignored, so every item gets the same trailing spacing, resolved from
         * ChatUiKit on each call.
         */
        @Suppress("UNUSED_PARAMETER")
        private fun getBaseSpacing(index: Int): Int =
            ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
    }
}
