/*
 * Carries reaction icons; the list and each icon may be null.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.IconData
import java.io.Serializable

data class BaseReactionData(
    val reactionIcons: List<IconData?>?
) : Serializable
