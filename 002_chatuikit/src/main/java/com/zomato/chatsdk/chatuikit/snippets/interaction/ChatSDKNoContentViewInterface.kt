/*
 * Sets out how a no-content view is filled: from one data object, or by setting its title and
 * message text separately.
 */
package com.zomato.chatsdk.chatuikit.snippets.interaction

import com.zomato.chatsdk.chatuikit.data.ChatSDKNoContentViewData
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.ui.atomiclib.data.text.TextData

interface ChatSDKNoContentViewInterface {
    fun setData(chatSDKNoContentViewData: ChatSDKNoContentViewData?)
    fun setMessage(message: TextData?)
    fun setTitle(title: TextData?)
    /**
     * Unlike the content setters, this one takes a non-null callback.
     */
    fun setInteraction(interaction: ChatSDKNoContentView.ChatSDKNoContentViewInteraction)
}
