/*
 * Handles the no-content view in ItemSelectionV2Fragment: the center button reloads the screen by
 * running loadFromArguments again, and the bottom button keeps the interface's default behaviour.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView;

public final class ChatNoContentListener implements ChatSDKNoContentView.ChatSDKNoContentViewInteraction {
    public final ItemSelectionV2Fragment owner;

    public ChatNoContentListener(ItemSelectionV2Fragment itemSelectionV2Fragment) {
        this.owner = itemSelectionV2Fragment;
    }

    @Override
    public final void onBottomButtonClicked() {
        ChatSDKNoContentView.ChatSDKNoContentViewInteraction.DefaultImpls.onBottomButtonClicked(this);
    }

    @Override
    public final void onCenterButtonClicked() {
        ItemSelectionV2Fragment itemSelectionV2Fragment = this.owner;
        int count = ItemSelectionV2Fragment.Companion.getCount();
        itemSelectionV2Fragment.loadFromArguments();
    }
}
