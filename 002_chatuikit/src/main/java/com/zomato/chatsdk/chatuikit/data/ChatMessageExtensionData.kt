/*
 * Holds the title, background color and extension type string attached to a chat message, each
 * optional.
 */
package com.zomato.chatsdk.chatuikit.data

import androidx.annotation.Keep
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.interfaces.TitleInterface
import com.zomato.ui.atomiclib.data.text.TextData

import java.io.Serializable

@Keep
data class ChatMessageExtensionData (
    override val titleData: TextData? = null,
    val bgColor: ColorData? = null,
    val messageExtensionType: String? = null,
): Serializable, TitleInterface
