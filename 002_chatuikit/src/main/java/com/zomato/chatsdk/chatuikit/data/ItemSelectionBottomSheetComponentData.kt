/*
 * Pairs an optional preview list item with the bottom sheet data it goes with, as one list item;
 * all four fields, including both identifiers, default to null.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.chatsdk.chatuikit.helpers.ComponentIdInterface
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

data class ItemSelectionBottomSheetComponentData(
    val previewComponent: UniversalRvData? = null,
    val bottomSheetComponent: BottomSheetData? = null,
    override val id: String? = null,
    override val componentId: String? = null
) : UniversalRvData, IdentifierInterface, ComponentIdInterface
