/*
 * Models a chat snippet that groups several item selection sections above one bottom button. It
 * also carries container styling: background color, stroke color and width, and separate top and
 * bottom corner radii.
 */
package com.zomato.chatsdk.chatuikit.data

import androidx.annotation.Keep
import com.zomato.chatsdk.chatuikit.helpers.ComponentIdInterface
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.snippets.ItemSpacing
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.interfaces.ItemSpacingInterface

import java.io.Serializable
import java.util.ArrayList

/**
 * totalSelectedItemsCount starts at 0 and, like itemSpacing, is a var that can be updated in
 * place. Because this is a data class, changing either value changes equals and hashCode for the
 * same instance.
 */
@Keep
data class ChatMultiItemSelectionSnippetData(
    val itemSelectionSections: ArrayList<ChatItemSelectionSectionData>? = null,
    val bottomButton: ButtonData? = null,
    override var itemSpacing: ItemSpacing? = null,
    override val id: String? = null,
    override val componentId: String? = null,
    var totalSelectedItemsCount: Int = 0,
    val containerBackgroundColor: ColorData? = null,
    val containerStrokeColor: ColorData? = null,
    val containerStrokeWidth: Float? = null,
    val containerTopRadius: Float? = null,
    val containerBottomRadius: Float? = null
) : Serializable, UniversalRvData, IdentifierInterface, ItemSpacingInterface, ComponentIdInterface
