/*
 * Look and action of the button inside a dynamic form field (for example the date range field):
 * icons, text, colours and the action passed back on a click.
 */
package com.zomato.chatsdk.chatuikit.atoms.data

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.text.TextSizeData
import java.io.Serializable

/**
 * action is handed back unchanged to ChatFormButton's interaction, so its type is up to the caller.
 */
data class ChatFormButtonData(
    val prefixIcon: IconData?,
    val text: String?,
    val color: ColorData?,
    val font: TextSizeData?,
    val suffixIcon: IconData?,
    val bgColorData: ColorData?,
    val borderColorData: ColorData?,
    val action: Any? = null
) : Serializable
