/*
 * Optional seconds count, color and text size, all defaulting to null and serializable together.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.text.TextSizeData
import java.io.Serializable

data class ChatCallSnippetDurationConfigData(
    val seconds: Int? = null,
    val color: ColorData? = null,
    val font: TextSizeData? = null
) : Serializable
