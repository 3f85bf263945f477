/*
 * Handles the retry button on a chat activity's error screen: it logs the click, leaves the retry
 * state, and either opens the web fallback form or reloads the layout.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger;
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class RetryButtonInteraction implements ChatSDKNoContentView.ChatSDKNoContentViewInteraction {
    public final ChatBaseActivity owner;

    public final void onBottomButtonClicked() {
        ChatSDKNoContentView.ChatSDKNoContentViewInteraction.DefaultImpls.onBottomButtonClicked(this);
    }

    public final void onCenterButtonClicked() {
        ZChatSDKLogger logger = ZChatSDKLogger.INSTANCE;
        Pair screenNamePair = new Pair("screen_name", this.owner.getScreenName());
        logger.trackJumboLogs("RETRY_SCREEN_BUTTON_CLICKED", MapsKt.hashMapOf(new Pair[]{screenNamePair}));
        // Leaving the retry state must come before the branch below so the activity is no longer
        // marked as retrying while it reloads or hands off.
        this.owner.setRetryState(false, false);
        // If the activity had already loaded, retrying goes to the web form instead of rebuilding
        // the chat layout.
        if (this.owner.getLoaded()) {
            WebviewFallbackLauncher.launchOsLiteForm(this.owner, this.owner.getAnalyticsTag());
        } else {
            // The no-content view is shown before setupLayout runs, so the user sees a placeholder
            // while the layout is rebuilt.
            this.owner.showNoContentView();
            this.owner.setupLayout();
        }

    }

    public RetryButtonInteraction(ChatBaseActivity owner) {
        this.owner = owner;
    }
}
