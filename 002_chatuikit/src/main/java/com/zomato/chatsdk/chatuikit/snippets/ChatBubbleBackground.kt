/*
 * Sets up the shared bubble snippet with a fixed 0.75 scrim alpha. Full expansion and the new
 * bubble design come from the ChatUiKit init interface and are both false when none is registered.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.snippets.bubble.BaseBubbleSnippet

class ChatBubbleBackground @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : BaseBubbleSnippet(ctx, attrs, defStyleAttr, defStyleRes,
    expandCompletely = ChatUiKit.chatUiInitInterface?.expandChatBubbleCompletely() == true,
    scrimAlpha = 0.75f,
    newBubbleDesign = ChatUiKit.chatUiInitInterface?.isNewChatBubbleEnabled() == true)
