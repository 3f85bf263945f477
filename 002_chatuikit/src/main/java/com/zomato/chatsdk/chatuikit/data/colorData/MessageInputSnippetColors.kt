/*
 * Groups the nullable colours for a message input snippet, covering its text, backgrounds, icons,
 * incoming and outgoing messages and reply parts.
 */
package com.zomato.chatsdk.chatuikit.data.colorData

import com.zomato.ui.atomiclib.data.ColorData
import java.io.Serializable

/**
 * None of the fifteen fields has a default, so every argument must be given, though each may be
 * null.
 */
data class MessageInputSnippetColors (
    val placeholderColor: ColorData?,
    val textColor: ColorData?,
    val bgColor: ColorData?,
    val inputBgColor: ColorData?,
    val leftIconColor: ColorData?,
    val rightIconColor: ColorData?,
    val previewIconColor: ColorData?,
    val outgoingMessageColor : ColorData?,
    val incomingMessageColor: ColorData?,
    val replyCrossIconColor : ColorData?,
    val inputFieldThemeColor : ColorData?,
    val replyMessageOwnerColor : ColorData?,
    val replyMessageColor : ColorData?,
    val leftIconTextColor : ColorData?,
    val rightIconTextColor : ColorData?
) : Serializable
