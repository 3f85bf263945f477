package com.zomato.chatsdk.chatsdk;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.zomato.chatsdk.activities.AudioInputBottomSheetChatSDKFragment;
import com.zomato.chatsdk.utils.PermissionUtils;

/**
 * Asks for the microphone permission again on behalf of the audio input bottom sheet.
 */
public final class AudioPermissionCallback implements PermissionUtils.PermissionCallback {
    public final AudioInputBottomSheetChatSDKFragment fragment;

    /**
     * Ignores isGranted and always requests RECORD_AUDIO with request code 1, but only while the
     * fragment is attached and its activity is neither finishing nor destroyed.
     */
    @Override
    public final void onResult(boolean isGranted) {
        Fragment currentFragment = this.fragment;
        Activity activity;
        if (currentFragment != null && currentFragment.isAdded()) {
            activity = currentFragment.getActivity();
            if (activity != null) {
                boolean isAlive = false;
                if (!activity.isFinishing() & !activity.isDestroyed()) {
                    isAlive = true;
                }
                Activity liveActivity = isAlive ? activity : null;
                if (liveActivity != null) {
                    int requestCode = 1;
                    String[] permissions = new String[]{"android.permission.RECORD_AUDIO"};
                    // Requesting through the fragment rather than the activity routes the system's
                    // reply to the fragment's own permission result callback under code 1.
                    currentFragment.requestPermissions(permissions, requestCode);
                }
            }
        }
    }

    /**
     * Cancelling leaves the sheet as it is and issues no request.
     */
    @Override
    public final void onCancel() {
    }

    public AudioPermissionCallback(AudioInputBottomSheetChatSDKFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
