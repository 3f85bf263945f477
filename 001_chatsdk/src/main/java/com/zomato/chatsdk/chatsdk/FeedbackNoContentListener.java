/*
 * Handles taps on the feedback screen's no-content view. The center button logs a retry event and
 * restarts the feedback view model's initial flow, while the bottom button keeps the interface's
 * default behaviour.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.chatsdk.activities.FeedbackActivity;
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger;
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView;
import com.zomato.chatsdk.viewmodels.FeedbackActivityViewModel;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class FeedbackNoContentListener implements ChatSDKNoContentView.ChatSDKNoContentViewInteraction {
    public final FeedbackActivity activity;

    public FeedbackNoContentListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBottomButtonClicked() {
        ChatSDKNoContentView.ChatSDKNoContentViewInteraction.DefaultImpls.onBottomButtonClicked(this);
    }

    @Override
    public final void onCenterButtonClicked() {
        ZChatSDKLogger zChatSDKLogger = ZChatSDKLogger.INSTANCE;
        Pair[] params = new Pair[2];
        params[0] = new Pair("screen_name", "feedback_screen");
        // The event is tagged with the screen name and the activity's feedback id as text.
        params[1] = new Pair("feedback_id", String.valueOf(this.activity.getFeedbackId()));
        zChatSDKLogger.trackJumboLogs("RETRY_SCREEN_BUTTON_CLICKED", MapsKt.hashMapOf(params));
        FeedbackActivityViewModel feedbackActivityViewModel = this.activity.getViewModel();
        // The view model may be null; the retry event is then still logged, but nothing reloads.
        if (feedbackActivityViewModel != null) {
            feedbackActivityViewModel.startInitialFlow();
        }
    }
}
