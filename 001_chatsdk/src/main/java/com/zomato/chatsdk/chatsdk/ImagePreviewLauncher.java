/*
 * Opens an image preview for chosen media, taking selection limits and video duration bounds as
 * arguments.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.chatsdk.activities.fragments.ImagePreviewFragment;
import com.zomato.chatsdk.activities.fragments.base.ChatMediaChooseType;
import com.zomato.chatsdk.chatuikit.data.ReplyData;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ImagePreviewLauncher {

    final class ImagePreviewDefaults {
        /**
         * Fills in the limits from ChatSdkSettings: at most imageVideoMaxSelectable items, at
         * least 1, the configured maximum and minimum video durations, and the final flag set to
         * true. The remaining arguments pass through unchanged.
         */
        public static void openImagePreviewWithDefaults(ImagePreviewLauncher imagePreviewLauncher, ImagePreviewFragment.ImageSource imageSource, ArrayList mediaList, String text, ReplyData replyData, Integer quickReplyPillId, ChatMediaChooseType chatMediaChooseType) {
            ChatMediaUtils.INSTANCE.getClass();
            imagePreviewLauncher.openImagePreview(imageSource, ChatConfig.imageVideoMaxSelectable, 1, mediaList, text, replyData, quickReplyPillId, chatMediaChooseType, ChatConfig.maxVideoDuration, ChatConfig.minVideoDuration, true);
        }
    }

    void openImagePreview(@NotNull ImagePreviewFragment.ImageSource imageSource, int maxSelectable, int minSelectable, @NotNull ArrayList<String> mediaList, @NotNull String text, @Nullable ReplyData replyData, @Nullable Integer quickReplyPillId, @NotNull ChatMediaChooseType chatMediaChooseType, long maxVideoDuration, long minVideoDuration, boolean captionAllowed);
}
