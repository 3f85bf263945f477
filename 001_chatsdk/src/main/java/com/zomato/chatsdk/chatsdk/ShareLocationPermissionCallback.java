/*
 * Closes the share-location screen when the permission prompt returns granted or is cancelled.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.chatsdk.activities.ChatSdkShareLocationActivity;
import com.zomato.chatsdk.utils.PermissionUtils;

import org.jetbrains.annotations.NotNull;

public final class ShareLocationPermissionCallback implements PermissionUtils.PermissionCallback {
    @NotNull
    public final ChatSdkShareLocationActivity activity;

    @Override
    public final void onResult(boolean isGranted) {
        // A denied result leaves the activity open, so the user can still act on the screen.
        if (isGranted) {
            activity.finish();
        }

    }

    @Override
    public final void onCancel() {
        this.activity.finish();
    }

    public ShareLocationPermissionCallback(@NotNull ChatSdkShareLocationActivity activity) {
        super();
        this.activity = activity;
    }
}
