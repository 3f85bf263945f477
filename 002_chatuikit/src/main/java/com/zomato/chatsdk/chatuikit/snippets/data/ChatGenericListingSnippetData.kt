/*
 * Holds a chat listing snippet that wraps a list of nested row items plus its own background,
 * border and corner-radius styling. Being a UniversalRvData itself, it can sit in the same lists
 * as the items it contains. Every field defaults to null.
 */
package com.zomato.chatsdk.chatuikit.snippets.data

import com.zomato.chatsdk.chatuikit.helpers.ComponentIdInterface
import com.zomato.chatsdk.chatuikit.helpers.OwnerTypeProvider
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.image.Border
import com.zomato.ui.atomiclib.data.interfaces.BackgroundColorProvider
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.data.interfaces.SnippetCornerRadiusData
import com.zomato.ui.atomiclib.data.interfaces.SnippetCornerRadiusInterface
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

/**
 * snippetCornerRadiusData and bgColor are var, so they can be reassigned after creation, and as
 * data class fields such changes also change equals and hashCode.
 */
data class ChatGenericListingSnippetData (
    override val id: String? = null,
    val snippets: List<UniversalRvData>? = null,
    val snippetBgColor: ColorData? = null,
    val snippetBorderData: Border? = null,
    override var snippetCornerRadiusData: SnippetCornerRadiusData? = null,
    override val componentId: String? = null,
    override var bgColor: ColorData? = null,
    override val isUserTheSender: Boolean? = null
): Serializable, IdentifierInterface,
    UniversalRvData, SnippetCornerRadiusInterface,
    ComponentIdInterface, BackgroundColorProvider,
    OwnerTypeProvider
