/*
 * Pairs an optional button with an optional action; both default to null, so either can be left
 * out.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.button.ButtonData
import java.io.Serializable

data class BottomSheetActionButtonData(
    val button: ButtonData? = null,
    val buttonAction: ActionItemData? = null
) : Serializable
