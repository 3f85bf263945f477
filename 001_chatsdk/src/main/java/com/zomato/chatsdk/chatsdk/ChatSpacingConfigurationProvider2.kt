/*
 * Sets the spacing for a chat RecyclerView by handing the base spacing provider lambdas that look
 * at the adapter's item at a given position. Multi-item selection snippets count both as
 * multi-select and as radio-or-checkbox snippets, while only ZRadioButton3Data counts as a radio
 * button. The lambdas capture the adapter, so each call reads its current items rather than a
 * snapshot.
 */
package com.zomato.chatsdk.chatsdk

import androidx.recyclerview.widget.RecyclerView

import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatuikit.data.ChatMultiItemSelectionSnippetData
import com.zomato.commons.helpers.ResourceUtils
import com.zomato.ui.atomiclib.data.radiobutton.type3.ZRadioButton3Data
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import com.zomato.ui.atomiclib.utils.rv.helper.BaseSpacingConfigurationProvider
import com.zomato.ui.atomiclib.utils.rv.interfaces.ItemDecorationSpacingHelperOnRemovalAnimation
import com.zomato.ui.lib.organisms.snippets.imagetext.v2Type22.ZV2ImageTextSnippetType22

/**
 * Edge spacing is always the page-side dimension and top spacing is always the extra dimension,
 * whatever the position; a lookup that finds no multi-select data makes the type checks false.
 */
class ChatSpacingConfigurationProvider2(adapter: UniversalAdapter) : BaseSpacingConfigurationProvider(
    resolvedBetweenSpacing = {
        ResourceUtils.getDimensionPixelOffset(R.dimen.sushi_spacing_page_side)
    },

    shouldSkipSpacing = { position ->
        val safely = adapter.items.getSafely(position)
        safely is ChatMultiItemSelectionSnippetData
    },

    shouldConsiderAsFirstItem = { position ->
        val safely = adapter.items.getSafely(position)
        safely is ZRadioButton3Data
    },

    shouldApplyBetweenSpacing = { position ->
        val safely = adapter.items.getSafely(position)
        safely is ChatMultiItemSelectionSnippetData
    },

    resolvedLeadingSpacing = { position ->
        val safely = adapter.items.getSafely(position)
        if (safely is ChatMultiItemSelectionSnippetData) {
            // Between-snippet spacing is base for multi-item selection snippets and femto for
            // everything else.
            ResourceUtils.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
        } else {
            ResourceUtils.getDimensionPixelOffset(R.dimen.sushi_spacing_femto)
        }
    },

    resolvedTrailingSpacing = { currentPosition ->
        ResourceUtils.getDimensionPixelOffset(R.dimen.sushi_spacing_extra)
    },

    supportsRemovalAnimations = { holder: RecyclerView.ViewHolder ->
        holder is ItemDecorationSpacingHelperOnRemovalAnimation
    },

    getLeftRightSpacing = { _, _, _, _, _ -> null },

    shouldInjectImageTextSpacing = { holder: RecyclerView.ViewHolder ->
        if (holder.itemView is ZV2ImageTextSnippetType22) {
            // Only ZV2ImageTextSnippetType22 views get injected spacing, of the extra size; every
            // other view, like the radio/checkbox vertical and shared image-text pair functions,
            // gets null.
            ResourceUtils.getDimensionPixelOffset(R.dimen.sushi_spacing_extra)
        } else {
            null
        }
    }
)
