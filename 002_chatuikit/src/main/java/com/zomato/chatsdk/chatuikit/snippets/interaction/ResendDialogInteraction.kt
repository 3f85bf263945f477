/*
 * Callbacks for a resend dialog, each given the chat bubble the user acted on.
 */
package com.zomato.chatsdk.chatuikit.snippets.interaction

import com.zomato.chatsdk.chatuikit.data.BaseBubbleData

interface ResendDialogInteraction {
    fun onResendButtonClicked(chatBubble: BaseBubbleData)
    fun onDeleteButtonClicked(chatBubble: BaseBubbleData)
}
