/*
 * Holds a media carousel snippet: the full list of media items, a separately held list of selected
 * items, and the snippet's background, border, corner radius and spacing. Every field is nullable
 * and defaults to null, so callers can pass any subset by name.
 */
package com.zomato.chatsdk.chatuikit.snippets.data

import com.zomato.chatsdk.chatuikit.helpers.ComponentIdInterface
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.config.SpacingConfigData
import com.zomato.ui.atomiclib.data.image.Border
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.data.interfaces.SnippetCornerRadiusData
import com.zomato.ui.atomiclib.data.interfaces.SpacingConfigInterface
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

/**
 * As a data class, equals and hashCode include both var fields, so reassigning selectedMediaList
 * or spacingConfigData changes equality with earlier copies.
 */
data class ChatMediaCarouselSnippetData(
    val mediaItemsList: List<ChatMediaCarouselSnippetItemData>? = null,
    override val componentId: String? = null,
    override var spacingConfigData: SpacingConfigData? = null,
    val snippetBgColor: ColorData? = null,
    val snippetBorderData: Border? = null,
    val snippetCornerRadiusData: SnippetCornerRadiusData? = null,
    var selectedMediaList: List<ChatMediaCarouselSnippetItemData>? = null,
    override val id: String? = null
) : Serializable, UniversalRvData, ComponentIdInterface, SpacingConfigInterface, IdentifierInterface
