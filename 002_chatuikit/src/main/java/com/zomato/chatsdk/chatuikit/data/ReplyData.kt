/*
 * Carries what a reply shows about a message: its internal id, an optional sender and icon, the
 * message text, a thumbnail and colours.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData

import java.io.Serializable

/**
 * horizontalSeparatorColor is the only field with a default, null, so callers may leave it out.
 */
data class ReplyData(
    val internalMessageId: String,
    val sender: OwnerData?,
    val leftIcon: IconData?,
    val message: TextData,
    val thumbImage: ImageData?,
    val bgColor: ColorData?,
    val verticalSeparatorColor: ColorData?,
    val horizontalSeparatorColor: ColorData? = null
) : Serializable
