/*
 * Describes one card of the media carousel: an optional image, an optional button and an optional
 * list of static listing items. It also carries its own background, corner radius, border, spacing
 * and visibleCards value, all nullable with null defaults.
 */
package com.zomato.chatsdk.chatuikit.snippets.data

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.config.SpacingConfigData
import com.zomato.ui.atomiclib.data.image.Border
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.data.interfaces.SnippetCornerRadiusData
import com.zomato.ui.atomiclib.data.interfaces.SpacingConfigInterface
import com.zomato.ui.atomiclib.data.interfaces.VisibleCardsInterface
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.helper.CollectionItem
import java.io.Serializable

/**
 * Only spacingConfigData is a var, so spacing can be reassigned after construction while the other
 * fields stay fixed. As a data class, equality covers every field, including that one.
 */
data class ChatMediaCarouselSnippetItemData(
    override val id: String? = null,
    val imageData: ImageData? = null,
    val buttonData: ButtonData? = null,
    val listingSnippetsData: List<ChatStaticListingItemData>? = null,
    val snippetBgColor: ColorData? = null,
    val snippetCornerRadiusData: SnippetCornerRadiusData? = null,
    val snippetBorderData: Border? = null,
    override var spacingConfigData: SpacingConfigData? = null,
    override val visibleCards: Float? = null
) : Serializable, IdentifierInterface, UniversalRvData, CollectionItem, SpacingConfigInterface, VisibleCardsInterface
