/*
 * Describes one section of an item selection list: an optional header, its selection snippets,
 * spacing, background color and sender flag. Every field is nullable with a null default, so
 * callers can supply any subset.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.chatsdk.chatuikit.helpers.OwnerTypeProvider
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.config.SpacingConfigData
import com.zomato.ui.atomiclib.data.interfaces.BackgroundColorProvider
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

import java.io.Serializable

/**
 * bgColor is a var, so the background color can be reassigned after construction. As a data class,
 * equals and copy cover all six properties.
 */
data class ChatItemSelectionSectionData(
    val headerContainerData: HeaderContainerData? = null,
    val itemSelectionSnippetsData: List<ItemSelectionV2Data>? = null,
    val spacingConfigData: SpacingConfigData? = null,
    override var bgColor: ColorData? = null,
    override val id: String? = null,
    override val isUserTheSender: Boolean? = null,
): Serializable, UniversalRvData, BackgroundColorProvider,IdentifierInterface, OwnerTypeProvider
