/*
 * Immutable, serializable set of optional title, message, images and two buttons for an
 * empty-state view; every field defaults to null, so callers set only what they need.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ChatSDKNoContentViewData(
    val title: TextData? = null,
    val message: TextData? = null,
    val centerImageRes: Int? = null,
    val centerButtonData: ButtonData? = null,
    val bottomButtonData: ButtonData? = null,
    val centerImage: ImageData? = null,
) : Serializable
