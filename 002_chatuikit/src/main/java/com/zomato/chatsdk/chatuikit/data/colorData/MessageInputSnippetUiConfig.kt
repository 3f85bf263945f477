/*
 * Serializable holder for the message input snippet's settings: character limit, count visibility,
 * line bounds and bottom text, all nullable.
 */
package com.zomato.chatsdk.chatuikit.data.colorData

import com.zomato.ui.atomiclib.data.text.ZTextData
import java.io.Serializable

data class MessageInputSnippetUiConfig(
    val chatLimit: Int?,
    val shouldShowCharCount: Boolean?,
    val maxInputLines: Int?,
    val minInputLines: Int?,
    val bottomText: ZTextData?,
) : Serializable
