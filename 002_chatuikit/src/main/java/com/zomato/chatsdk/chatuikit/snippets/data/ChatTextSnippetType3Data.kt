/*
 * Holds what one chat text snippet shows: a title, a subtitle, an optional right icon and click
 * action, and its colours, border, corner radius, spacing and layout settings. The class
 * implements several provider interfaces, so code that knows only one of them can still read the
 * matching field, such as bgColor through BackgroundColorProvider or cornerRadius through
 * CornerRadiusProvider. As UniversalRvData, an instance can sit in a recycler list next to other
 * snippet data.
 */
package com.zomato.chatsdk.chatuikit.snippets.data

import com.zomato.chatsdk.chatuikit.helpers.ComponentIdInterface
import com.zomato.chatsdk.chatuikit.helpers.DynamicThemeComponent
import com.zomato.chatsdk.chatuikit.helpers.OwnerTypeProvider
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.data.config.SpacingConfigData
import com.zomato.ui.atomiclib.data.image.Border
import com.zomato.ui.atomiclib.data.interfaces.BackgroundColorProvider
import com.zomato.ui.atomiclib.data.interfaces.CornerRadiusProvider
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.data.interfaces.SnippetCornerRadiusData
import com.zomato.ui.atomiclib.data.interfaces.SnippetCornerRadiusInterface
import com.zomato.ui.atomiclib.data.interfaces.SpacingConfigInterface
import com.zomato.ui.atomiclib.data.interfaces.SubtitleInterface
import com.zomato.ui.atomiclib.data.interfaces.TitleInterface
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.snippets.BaseSnippetData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

import java.io.Serializable

/**
 * Every property defaults to null, so callers pass only the values they set. equals, hashCode and
 * copy are built from all fifteen constructor properties. Several of those are var, so changing
 * one after the object is used as a hash key changes its hash.
 */
data class ChatTextSnippetType3Data(
    override val id: String? = null,
    override val componentId: String? = null,
    override val titleData: TextData? = null,
    override val subtitleData: TextData? = null,
    override var bgColor: ColorData? = null,
    val snippetBgColor: ColorData? = null,
    val clickAction: ActionItemData? = null,
    val rightIcon: IconData? = null,
    override var cornerRadius: Int? = null,
    var snippetBorderData: Border? = null,
    override var snippetCornerRadiusData: SnippetCornerRadiusData? = null,
    override var spacingConfigData: SpacingConfigData? = null,
    var layoutConfigData: LayoutConfigData? = null,
    var isLinkifyAllowed: Boolean? = null,
    override val isUserTheSender: Boolean? = null
) : BaseSnippetData(),
    Serializable,
    TitleInterface,
    SubtitleInterface,
    IdentifierInterface,
    ComponentIdInterface,
    SnippetCornerRadiusInterface,
    BackgroundColorProvider,
    CornerRadiusProvider,
    SpacingConfigInterface,
    UniversalRvData,
    DynamicThemeComponent,
    OwnerTypeProvider
