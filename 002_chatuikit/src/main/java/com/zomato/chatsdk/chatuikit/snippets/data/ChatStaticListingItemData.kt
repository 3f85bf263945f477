/*
 * Holds the display data for one static listing row in a chat, with title, subtitle, right-side
 * text, background colour, border and layout spacing. Every property defaults to null, so a caller
 * supplies only the parts it uses. The implemented interfaces let shared list, spacing,
 * corner-radius and theming code read these fields without knowing this concrete type.
 */
package com.zomato.chatsdk.chatuikit.snippets.data

import com.zomato.chatsdk.chatuikit.helpers.ComponentIdInterface
import com.zomato.chatsdk.chatuikit.helpers.DynamicThemeComponent
import com.zomato.chatsdk.chatuikit.helpers.OwnerTypeProvider
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.config.SpacingConfigData
import com.zomato.ui.atomiclib.data.image.Border
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.data.interfaces.SnippetCornerRadiusData
import com.zomato.ui.atomiclib.data.interfaces.SnippetCornerRadiusInterface
import com.zomato.ui.atomiclib.data.interfaces.SpacingConfigInterface
import com.zomato.ui.atomiclib.data.interfaces.SubtitleInterface
import com.zomato.ui.atomiclib.data.interfaces.TitleInterface
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.snippets.ItemSpacing
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.interfaces.ItemSpacingInterface
import java.io.Serializable

/**
 * Spacing, corner radius and item spacing are vars and can be reassigned after construction.
 * Because this is a data class, they also take part in equals and hashCode, so changing them
 * changes equality. Java serialization of an instance succeeds only if every non-null property
 * value is itself serializable.
 */
data class ChatStaticListingItemData(
    override val id: String? = null,
    override val titleData: TextData? = null,
    override val subtitleData: TextData? = null,
    val rightTextData: TextData? = null,
    val snippetBgColor: ColorData? = null,
    val snippetBorderData: Border? = null,
    override var spacingConfigData: SpacingConfigData? = null,
    override var snippetCornerRadiusData: SnippetCornerRadiusData? = null,
    override var itemSpacing: ItemSpacing? = null,
    override val componentId: String? = null,
    override val isUserTheSender: Boolean? = null
): Serializable, UniversalRvData, TitleInterface, SubtitleInterface, IdentifierInterface, 
    SpacingConfigInterface, SnippetCornerRadiusInterface, ItemSpacingInterface, DynamicThemeComponent,
    ComponentIdInterface, OwnerTypeProvider
