/*
 * Refreshes the chat window's custom bottom banner when its transition finishes. It rebuilds the
 * snippet data from the banner data held since construction, passing true as the mapper's second
 * argument, and sets it on the fragment's banner view.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.chatsdk.activities.fragments.ChatMainWindowFragment;
import com.zomato.chatsdk.chatcorekit.network.response.CustomBottomBannerData;
import com.zomato.chatsdk.chatuikit.snippets.CustomBottomBannerSnippet;

public final class BottomBannerTransitionCallback implements CustomBottomBannerSnippet.CustomBottomBannerSnippetCallback {
    public final ChatMainWindowFragment fragment;
    public final CustomBottomBannerData bottomBannerData;

    public BottomBannerTransitionCallback(ChatMainWindowFragment chatMainWindowFragment, CustomBottomBannerData customBottomBannerData) {
        this.fragment = chatMainWindowFragment;
        this.bottomBannerData = customBottomBannerData;
    }

    @Override
    public final void onCustomBottomBannerTransitionStateReached() {
        CustomBottomBannerSnippet customBottomBannerSnippet = this.fragment.getCustomBottomBanner();
        // The fragment's banner view may be null, and then the callback does nothing.
        if (customBottomBannerSnippet != null) {
            customBottomBannerSnippet.setData(ChatUiMappers.INSTANCE.createCustomBottomBannerSnippetData(this.bottomBannerData, true));
        }
    }
}
