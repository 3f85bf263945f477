/*
 * Keeps a set of error banners keyed by an integer priority and publishes the one with the highest
 * positive key through a LiveData, so only one banner is visible at a time. addBanner and
 * removeBanner each copy the current set for logging, change it, rescan for the highest key, post
 * the winner (or null when none is left) and log the before and after state. showOrHideRetryBanner
 * and updateFailedMessageBanner build banner data from string resources, chat config or server
 * data and route it through those two methods. A banner shown under one key is hidden only by
 * passing that same key.
 */
package com.zomato.chatsdk.chatsdk;

import android.content.Context;
import android.content.res.Resources;

import androidx.lifecycle.MutableLiveData;

import com.zomato.chatsdk.R;
import com.zomato.chatsdk.chatcorekit.network.response.ChatWindowConfig;
import com.zomato.chatsdk.chatcorekit.network.response.DisableSendMessageBannerData;
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger;
import com.zomato.chatsdk.chatuikit.data.ErrorStateBannerData;
import com.zomato.chatsdk.init.ChatSdk;
import com.zomato.ui.atomiclib.data.ColorData;
import com.zomato.ui.atomiclib.data.IconData;
import com.zomato.ui.atomiclib.data.button.ButtonData;
import com.zomato.ui.atomiclib.data.text.TextData;

import java.lang.ref.Reference;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ErrorStateBannerManager {

    /**
     * Holds the banner to display. postValue lets any thread update it, and when several posts
     * land before the main thread runs, observers see only the last one.
     */
    @NotNull
    public final MutableLiveData<ErrorStateBannerData> bannerLiveData = new MutableLiveData<>();

    /**
     * Maps each banner's key to its data. A key is both the banner's identity and its priority, so
     * adding a banner with an existing key replaces the earlier one.
     */
    @NotNull
    public final HashMap<Integer, ErrorStateBannerData> banners = new HashMap<>();

    public final void addBanner(@Nullable ErrorStateBannerData data) {
        // Copied before the change so the log can report which keys were present beforehand.
        HashMap prevBanners = new HashMap();
        prevBanners.putAll(banners);
        // Same-key banners overwrite each other, so two callers that both use 50 share one slot.
        banners.put(data.getKey(), data);

        // Show the banner with the highest key; keys of 0 or below are never picked
        ErrorStateBannerData result = null;
        // Example: with keys 50 and 100 stored, the 100 banner is posted. Ties cannot occur,
        // because every entry is stored under its own key and map keys are unique.
        for (Map.Entry<Integer, ErrorStateBannerData> entry : banners.entrySet()) {
            int key = entry.getValue().getKey();
            int maxKey = result != null ? result.getKey() : 0;
            if (key > maxKey) {
                result = entry.getValue();
            }
        }
        bannerLiveData.postValue(result);
        // The retry flag records whether the banner now shown has a right button. That banner is
        // not necessarily the one just added.
        ZChatSDKLogger.INSTANCE.trackJumboLogs("ERROR_STATE_BANNER_SHOWN", MapsKt.hashMapOf(
                new Pair("beforeState", prevBanners.keySet().toString()),
                new Pair("ADDED_BANNER", String.valueOf(data.getKey())),
                new Pair("bannerCount", String.valueOf(banners.size())),
                new Pair("ERROR_STATE_BANNER_RETRY_ENABLED", String.valueOf((result != null ? result.getRightButtonData() : null) != null))
        ));
    }

    /**
     * Reverse of addBanner: drops the key and falls back to the next-highest banner.
     */
    public final void removeBanner(int key) {
        // An unknown key changes nothing, so no post and no log happen.
        if (!banners.containsKey(Integer.valueOf(key))) {
            return;
        }

        HashMap prevBanners = new HashMap();
        prevBanners.putAll(banners);
        banners.remove(Integer.valueOf(key));

        // Show the banner with the highest key; keys of 0 or below are never picked
        ErrorStateBannerData result = null;
        // Example: removing 100 from {50, 100} posts the 50 banner. Removing 50 afterwards leaves
        // the map empty, and null is posted.
        for (Map.Entry<Integer, ErrorStateBannerData> entry : banners.entrySet()) {
            int entryKey = entry.getValue().getKey();
            int maxKey = result != null ? result.getKey() : 0;
            if (entryKey > maxKey) {
                result = entry.getValue();
            }
        }
        bannerLiveData.postValue(result);
        ZChatSDKLogger.INSTANCE.trackJumboLogs("ERROR_STATE_BANNER_REMOVED", MapsKt.hashMapOf(
                new Pair("beforeState", prevBanners.keySet().toString()),
                new Pair("REMOVED_BANNER", String.valueOf(key)),
                new Pair("bannerCount", String.valueOf(banners.size()))
        ));
    }

    /**
     * Shows or hides a retry banner under the caller's key. The caller must pass the same key to
     * hide what it showed.
     */
    public final void showOrHideRetryBanner(boolean show, int key) {
        if (show) {
            int retoastResource = R.string.chat_sdk_retry_toast;
            int retryMsgResource = R.string.chat_sdk_try_again;
            // The title uses the retry toast text in the error color, and the remaining arguments
            // stay null.
            TextData titleData = new TextData(
                    ChatSDKUtils.INSTANCE.getStringResource(retoastResource),
                    ChatColorProvider.INSTANCE.getErrorBannerTitleColor());
            ButtonData buttonData = ErrorBannerFactory.INSTANCE.createOutlineButton(ChatSDKUtils.INSTANCE.getStringResource(retryMsgResource));
            // No left icon is set, and the background is the shared error background color.
            addBanner(new ErrorStateBannerData(key, titleData, null, buttonData, ChatColorProvider.INSTANCE.getErrorBannerBgColor()));
            return;
        }

        removeBanner(key);
    }

    /**
     * Shows or hides the failed-message banner. Its key is the priority from the given data, or 50
     * when that is missing.
     */
    public final void updateFailedMessageBanner(
            boolean show, @Nullable DisableSendMessageBannerData disableSendMessageBannerData) {
        if (show) {
            ErrorStateBannerData bannerData;
            // Supplied banner data is used as it is, with only the priority defaulted.
            if (disableSendMessageBannerData != null) {
                Integer bannerPriority = disableSendMessageBannerData.getPriority();
                int priority = bannerPriority != null ? bannerPriority : 50;
                ButtonData rightButton = disableSendMessageBannerData.getRightButton();
                TextData title = disableSendMessageBannerData.getTitle();
                IconData leftIcon = disableSendMessageBannerData.getLeftIcon();
                ColorData bgColor = disableSendMessageBannerData.getBgColor();
                bannerData = new ErrorStateBannerData(priority, title, leftIcon, rightButton, bgColor);
            } else {
                // Without data, each part comes from the chat window config's failed-message
                // banner when present and falls back separately, so a banner may mix configured
                // and default parts.
                int priority = 50;
                ChatWindowConfig config;
                DisableSendMessageBannerData failedMessageBannerData;

                ButtonData rightButton;
                if ((config = ChatConfig.chatWindowConfig) == null
                        || (failedMessageBannerData = config.getFailedMessageBannerData()) == null
                        || (rightButton = failedMessageBannerData.getRightButton()) == null) {
                    // The context reference may be absent or cleared, so the application context
                    // is the fallback. If neither yields the string, the button text is empty.
                    Reference contextReference = ContextHolder.contextRef;
                    Context context = contextReference != null ? (Context) contextReference.get() : null;
                    if (context == null) {
                        context = ChatSdk.INSTANCE.getApplicationContext();
                    }
                    Resources resources;
                    String text;
                    if (context == null || (resources = context.getResources()) == null
                            || (text = resources.getString(R.string.chat_sdk_retry_small)) == null) {
                        text = "";
                    }
                    rightButton = ErrorBannerFactory.INSTANCE.createOutlineButton(text);
                }

                TextData title;
                // The config is read again here instead of reusing the earlier result, so each
                // part checks it independently.
                if ((config = ChatConfig.chatWindowConfig) == null
                        || (failedMessageBannerData = config.getFailedMessageBannerData()) == null
                        || (title = failedMessageBannerData.getTitle()) == null) {
                    Reference contextReference = ContextHolder.contextRef;
                    Context context = contextReference != null ? (Context) contextReference.get() : null;
                    if (context == null) {
                        context = ChatSdk.INSTANCE.getApplicationContext();
                    }
                    Resources resources;
                    String text;
                    if (context == null || (resources = context.getResources()) == null
                            || (text = resources.getString(R.string.chat_sdk_retry_failed_message)) == null) {
                        text = "";
                    }
                    title = new TextData(
                            text,
                            ChatColorProvider.INSTANCE.getErrorBannerTitleColor());
                }

                IconData leftIcon;
                if ((config = ChatConfig.chatWindowConfig) == null
                        || (failedMessageBannerData = config.getFailedMessageBannerData()) == null
                        || (leftIcon = failedMessageBannerData.getLeftIcon()) == null) {
                    // Default left icon, drawn in the error color.
                    leftIcon = new IconData("e82c", null, ChatColorProvider.INSTANCE.getErrorBannerTitleColor());
                }

                ColorData bgColor;
                // There is no default background, so without config it stays null.
                if ((config = ChatConfig.chatWindowConfig) != null
                        && (failedMessageBannerData = config.getFailedMessageBannerData()) != null) {
                    bgColor = failedMessageBannerData.getBgColor();
                } else {
                    bgColor = null;
                }
                bannerData = new ErrorStateBannerData(priority, title, leftIcon, rightButton, bgColor);
            }
            addBanner(bannerData);
        } else {
            // Hiding must resolve to the same key used when showing. With no data or no priority,
            // the banner under 50 is removed.
            Integer bannerPriority;
            int priority;
            if (disableSendMessageBannerData != null
                    && (bannerPriority = disableSendMessageBannerData.getPriority()) != null) {
                priority = bannerPriority;
            } else {
                priority = 50;
            }
            // Nothing happens if no banner is stored under this priority.
            removeBanner(priority);
        }
    }
}
