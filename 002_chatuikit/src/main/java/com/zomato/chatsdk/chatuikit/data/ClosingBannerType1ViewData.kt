/*
 * Serializable model for a closing banner, holding its type, title, alignment and an optional list
 * of buttons.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/**
 * The id satisfies IdentifierInterface and, like every field here, may be null.
 */
data class ClosingBannerType1ViewData(
    val type: String?,
    val title: TextData?,
    val buttons: List<ActionableButtonWithSubtitle>?,
    val alignment: String?,
    override val id: String?
) : Serializable, IdentifierInterface
