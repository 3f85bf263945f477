/*
 * Sets the chat window list's spacing by handing BaseSpacingConfigurationProvider lambdas that
 * look at the adapter item at a position and, for some rules, at its neighbours at position - 1
 * and position + 1. ChatWindowData items are treated specially throughout: they get only femto
 * between-spacing, are excluded from between-spacing and get no custom side spacing. The leading
 * rule (getBottomSpacing) depends on the current and next items. The trailing rule (getTopSpacing)
 * depends on the current and previous items. Both pick among fixed dimensions read from ChatUiKit
 * on every call.
 */
package com.zomato.chatsdk.chatuikit.helpers

import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ChatWindowData
import com.zomato.chatsdk.chatuikit.data.SeparatorMessageType1Data
import com.zomato.chatsdk.chatuikit.data.TypingBubbleData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.data.zbutton.ZCollapsibleButtonRendererData
import com.zomato.ui.atomiclib.snippets.SnippetConfigSeparatorType
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import com.zomato.ui.atomiclib.utils.rv.data.SpacingConfigurationHolder
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.helper.BaseSpacingConfigurationProvider
import com.zomato.ui.atomiclib.utils.rv.interfaces.RoundedShapeInterface
import com.zomato.ui.lib.organisms.snippets.crystal.data.EmptySnippetData

/**
 * Every lambda closes over the adapter and reads its items each time it runs, so results follow
 * later changes to the list.
 */
class ChatWindowConfigurationProvider(
    // Here betweenSpacing is the default value of spacing which is applied between any two items.
    betweenSpacing: Int = ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_page_side),
    adapter: UniversalAdapter
) : BaseSpacingConfigurationProvider(
    resolvedBetweenSpacing = { position ->
        getChatWindowSpacing(adapter, betweenSpacing, position)
    },
    shouldSkipSpacing = {
        isNotTypingBubble(adapter, it)
    },
    shouldConsiderAsFirstItem = {
        shouldSkipBottomSpacing(adapter, it)
    },
    shouldApplyBetweenSpacing = {
        shouldApplyBetweenSpacing(adapter, it)
    },
    resolvedLeadingSpacing = {
        getBottomSpacing(adapter, it)
    },
    resolvedTrailingSpacing = {
        getTopSpacing(adapter, it)
    },
    getLeftRightSpacing = { position, _, _, _, _ ->
        val safeLeftCtxItem = getSafely(adapter.items, position - 1) as UniversalRvData?
        val safeRightCtxItem = getSafely(adapter.items, position + 1) as UniversalRvData?
        if (adapter.getItem(position) is ChatWindowData) {
            // Chat window items and typing bubbles never get a side-spacing pair.
            null
        } else if (adapter.getItem(position) is TypingBubbleData) {
            null
        } else {
            // Both sides start null, and a pair comes back only if both get set. An item that is
            // neither a separator nor a SpacingConfigurationHolder, or a separator with no holder
            // on either side, therefore yields null.
            var leftSpacing: Int? = null
            var rightSpacing: Int? = null
            // A separator takes the side spacing of a neighbouring item, reduced by the base spacing.
            if (adapter.getItem(position) is SnippetConfigSeparatorType) {
                // The previous item takes precedence, and the next item is used only when the
                // previous one is not a holder. Example: with base spacing 8 and a left neighbour
                // reporting left 16 and right 16, the separator gets (8, 8).
                if (safeLeftCtxItem is SpacingConfigurationHolder) {
                    leftSpacing = safeLeftCtxItem.getLeftSpacing() -
                        ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
                    rightSpacing = safeLeftCtxItem.getRightSpacing() -
                        ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
                } else if (safeRightCtxItem is SpacingConfigurationHolder) {
                    leftSpacing = safeRightCtxItem.getLeftSpacing() -
                        ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
                    rightSpacing = safeRightCtxItem.getRightSpacing() -
                        ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
                }
            } else if (adapter.getItem(position) is SpacingConfigurationHolder) {
                // A holder item supplies its own sides unchanged, with no base-spacing reduction.
                leftSpacing = (adapter.getItem(position) as SpacingConfigurationHolder).getLeftSpacing()
                rightSpacing = (adapter.getItem(position) as SpacingConfigurationHolder).getRightSpacing()
            }
            if (leftSpacing == null || rightSpacing == null) {
                null
            } else {
                Pair(leftSpacing, rightSpacing)
            }
        }
    }
) {
    companion object {
        /**
         * returnValue is the constructor's betweenSpacing. Every item that is not ChatWindowData,
         * including separators and typing bubbles, gets it unchanged.
         */
        private fun getChatWindowSpacing(
            adapter: UniversalAdapter,
            returnValue: Int,
            position: Int,
        ): Int {
            // Chat window items only get the minimal spacing.
            if (adapter.getItem(position) is ChatWindowData) {
                return ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_femto)
            }
            return returnValue
        }

        /**
         * True for every item except TypingBubbleData, so only typing bubbles are left unflagged.
         */
        private fun isNotTypingBubble(
            adapter: UniversalAdapter,
            it: Int,
        ): Boolean = adapter.getItem(it) !is TypingBubbleData

        /**
         * True for every item that is not ChatWindowData. It is also true for a
         * SeparatorMessageType1Data even if that item is ChatWindowData as well.
         */
        private fun shouldSkipBottomSpacing(
            adapter: UniversalAdapter,
            it: Int,
        ): Boolean {
            val item = adapter.getItem(it)
            return item is SeparatorMessageType1Data || item !is ChatWindowData
        }

        private fun shouldApplyBetweenSpacing(
            adapter: UniversalAdapter,
            it: Int,
        ): Boolean {
            // The EmptySnippetData checked here is the com.zomato.ui.lib crystal type.
            val vrd = adapter.getItem(it)
            return vrd !is ChatWindowData && vrd !is EmptySnippetData
        }

        /**
         * Chooses by the current item and the next one. Example: a ZCollapsibleButtonRendererData
         * followed by ChatWindowData, or by a null item, gets extra. Followed by any other item,
         * it gets extra if its bottomRadius is above 0 and micro otherwise.
         */
        private fun getBottomSpacing(
            adapter: UniversalAdapter,
            it: Int,
        ): Int {
            val currentItem = adapter.getItem(it)
            val rightCtxItem = getSafely(adapter.items, it + 1) as UniversalRvData?
            val isCurrentItemHorizontalSnippet = currentItem is ZCollapsibleButtonRendererData
            if (isCurrentItemHorizontalSnippet &&
                (rightCtxItem is ChatWindowData || rightCtxItem == null)
            ) {
                return ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_extra)
            }
            if (rightCtxItem !is ChatWindowData && rightCtxItem != null) {
                return if (isCurrentItemHorizontalSnippet) {
                    // An item that is not a RoundedShapeInterface counts as radius 0 through the
                    // elvis default.
                    if (((currentItem as? RoundedShapeInterface)?.bottomRadius ?: 0f) > 0f) {
                        ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_extra)
                    } else {
                        ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_micro)
                    }
                } else {
                    // This branch covers items that are not collapsible buttons, followed by an
                    // item that is not ChatWindowData. A separator before a collapsible button
                    // gets micro, a rounded-bottom item gets size22, and anything else gets base.
                    if (currentItem is SnippetConfigSeparatorType &&
                        rightCtxItem is ZCollapsibleButtonRendererData
                    ) {
                        ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_micro)
                    } else {
                        if (((currentItem as? RoundedShapeInterface)?.bottomRadius ?: 0f) > 0f) {
                            ChatUiKit.getDimensionPixelOffset(R.dimen.size22)
                        } else {
                            ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
                        }
                    }
                }
            }
            // Reached when a non-collapsible item is followed by ChatWindowData or by a null item.
            return ChatUiKit.getDimensionPixelOffset(R.dimen.size_26)
        }

        /**
         * The checks run in order. A SeparatorMessageType1Data at position 0 gets base, and so
         * does any item that is not ChatWindowData but comes right after one. Any item with
         * topRadius above 0 also gets base, and everything else gets femto. Example: a non-rounded
         * item that follows another non-ChatWindowData item gets femto.
         */
        private fun getTopSpacing(
            adapter: UniversalAdapter,
            it: Int,
        ): Int {
            val currentItem = adapter.getItem(it)
            val leftCtxItem = getSafely(adapter.items, it - 1) as UniversalRvData?
            if (currentItem is SeparatorMessageType1Data && it == 0) {
                return ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
            } else if ((leftCtxItem is ChatWindowData) && currentItem !is ChatWindowData) {
                return ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
            }
            if (((currentItem as? RoundedShapeInterface)?.topRadius ?: 0f) > 0f) {
                return ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
            }
            return ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_femto)
        }
    }
}
