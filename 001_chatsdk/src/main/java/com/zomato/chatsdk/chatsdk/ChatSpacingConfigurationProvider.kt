/*
 * Supplies spacing rules to BaseSpacingConfigurationProvider as six lambdas, each taking an
 * adapter position and delegating to a companion function. Every lookup reads the adapter's items
 * at call time, so the rules follow list changes without rebuilding the provider. spacing0 is the
 * gap returned by the constant rule and as the fallback in getItemSpacing.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatuikit.data.ItemSelectionV2Data
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.helper.BaseSpacingConfigurationProvider
import com.zomato.ui.lib.organisms.separator.textseparator.ZSeparatorWithTextData
import com.zomato.ui.lib.organisms.snippets.icontext.ZIconTextSnippetType1Data

class ChatSpacingConfigurationProvider(
    adapter: UniversalAdapter,
    spacing0: Int,
) : BaseSpacingConfigurationProvider(
    {
        getConstantSpacing(
            spacing0,
            it
        )
    },
    {
        isIconTextOrSelection(
            adapter,
            it
        )
    },
    {
        isSeparatorOrSpacedItem(
            adapter,
            it
        )
    },
    {
        isSelectionBeforeIconText(
            adapter,
            it
        )
    },
    {
        getDefaultSpacing(
            it
        )
    },
    {
        getItemSpacing(
            adapter,
            spacing0,
            it
        )
    }
) {

    companion object {

        /**
         * Ignores position and returns the same value for every item.
         */
        fun getConstantSpacing(spacingVal: Int, position: Int): Int {
            return spacingVal
        }

        fun isIconTextOrSelection(adapter: UniversalAdapter, position: Int): Boolean {
            // Items that are absent or not UniversalRvData become null through the safe cast, so
            // they match none of the types.
            val item = adapter.items.getSafely(position) as? UniversalRvData
            return item is ZIconTextSnippetType1Data || item is ItemSelectionV2Data
        }

        fun isSeparatorOrSpacedItem(adapter: UniversalAdapter, position: Int): Boolean {
            val item = adapter.items.getSafely(position) as? UniversalRvData
            // Same set as isIconTextOrSelection, plus text separators.
            return item is ZIconTextSnippetType1Data || item is ItemSelectionV2Data || item is ZSeparatorWithTextData
        }

        fun isSelectionBeforeIconText(adapter: UniversalAdapter, position: Int): Boolean {
            val currentItem = adapter.items.getSafely(position) as? UniversalRvData
            val nextItem = adapter.items.getSafely(position + 1) as? UniversalRvData
            // True for a selection item whose next item is null or an icon-text snippet; a
            // selection followed by another selection gives false.
            return currentItem is ItemSelectionV2Data && (nextItem == null || nextItem is ZIconTextSnippetType1Data)
        }

        /**
         * Position is ignored; the value is the dimen_10 resource, resolved through ChatUiKit on
         * each call.
         */
        fun getDefaultSpacing(position: Int): Int {
            return ChatUiKit.getDimensionPixelOffset(R.dimen.dimen_10)
        }

        /**
         * Chooses by the current item's type and, for two types, the previous item. Selection
         * items get dimen_10. Icon-text gets sushi_spacing_loose right after a selection, else
         * spacing. A separator gets sushi_spacing_base after icon-text, else dimen_10. Anything
         * else gets spacing. For example, items [selection, iconText, separator] give dimen_10,
         * sushi_spacing_loose and sushi_spacing_base at positions 0, 1 and 2.
         */
        fun getItemSpacing(adapter: UniversalAdapter, spacing: Int, position: Int): Int {
            val currentItem = adapter.items.getSafely(position) as? UniversalRvData
            val previousItem = adapter.items.getSafely(position - 1) as? UniversalRvData

            return when {
                currentItem is ItemSelectionV2Data -> ChatUiKit.getDimensionPixelOffset(R.dimen.dimen_10)
                currentItem is ZIconTextSnippetType1Data -> {
                    if (previousItem is ItemSelectionV2Data) {
                        return ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_loose)
                    }
                    spacing
                }

                currentItem is ZSeparatorWithTextData -> {
                    if (previousItem is ZIconTextSnippetType1Data) {
                        ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
                    } else {
                        ChatUiKit.getDimensionPixelOffset(R.dimen.dimen_10)
                    }
                }

                else -> spacing
            }
        }
    }

}
