/*
 * Handles clicks on type 3 chat text snippets with an empty body, so those clicks have no effect.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.chatsdk.chatuikit.snippets.ChatTextSnippetType3Interaction;
import com.zomato.chatsdk.chatuikit.snippets.data.ChatTextSnippetType3Data;

public final class ChatTextType3ClickListener implements ChatTextSnippetType3Interaction {
    @Override
    public final void onChatTextSnippetType3Click(ChatTextSnippetType3Data chatTextSnippetType3Data) {
    }
}
