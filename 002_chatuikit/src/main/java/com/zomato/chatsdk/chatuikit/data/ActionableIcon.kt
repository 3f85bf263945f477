/*
 * Pairs optional icon display data with an untyped action value.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.IconData
import java.io.Serializable

data class ActionableIcon(
    val iconData: IconData?,
    val action: Any?
): Serializable
