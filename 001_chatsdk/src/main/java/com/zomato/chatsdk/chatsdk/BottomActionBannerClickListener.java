/*
 * Turns a tap on a bottom actionable banner button into a logged event. When the tap carries a
 * ChatBaseAction, it also calls the callback with that action and the BOTTOM_ACTIONABLE_BANNER
 * origin.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction;
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger;
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreUtilsKt;
import com.zomato.chatsdk.chatuikit.snippets.BottomActionBannerSnippet;
import com.zomato.chatsdk.repositories.data.ActionOrigin;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

public final class BottomActionBannerClickListener implements BottomActionBannerSnippet.BottomActionBannerSnippetInteraction {
    public final Function2<List<ChatBaseAction>, ActionOrigin, Unit> callback;

    public BottomActionBannerClickListener(Function2<? super List<ChatBaseAction>, ? super ActionOrigin, Unit> function) {
        // The cast narrows the wildcard types; the callback accepts supertypes, so passing it a
        // List of ChatBaseAction remains valid.
        this.callback = (Function2<List<ChatBaseAction>, ActionOrigin, Unit>) (Function2) function;
    }

    @Override
    public final void onButtonClicked(Object action) {
        boolean isChatAction = action instanceof ChatBaseAction;
        // The tap is tracked even when action is not a ChatBaseAction, in which case the metadata is
        // built from null.
        ZChatSDKLogger.INSTANCE.trackJumboLogs("ACTIONABLE_BANNER_BUTTON_CLICKED", ChatCoreUtilsKt.getMetaDataForChatAction(isChatAction ? (ChatBaseAction) action : null));
        ChatBaseAction chatBaseAction;
        if (isChatAction) {
            chatBaseAction = (ChatBaseAction) action;
        } else {
            chatBaseAction = null;
        }
        // Any other object type logs the event but triggers no action.
        if (chatBaseAction != null) {
            // The single action is wrapped in a one-element list because the callback takes a list
            // of actions.
            this.callback.invoke(CollectionsKt.listOf(chatBaseAction), ActionOrigin.BOTTOM_ACTIONABLE_BANNER);
        }
    }
}
