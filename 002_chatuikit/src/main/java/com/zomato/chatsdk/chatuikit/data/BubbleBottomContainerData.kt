/*
 * Serializable wrapper around one optional button; it has no default, so a value must always be
 * passed.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.button.ButtonData
import java.io.Serializable

data class BubbleBottomContainerData(
    val buttonData: ButtonData?
) : Serializable
