/*
 * Builds the handler used when the media chooser's permission prompt returns, turning the user's
 * choice into one of two actions. A positive result opens this app's details page in system
 * settings, when the host activity is still alive, and then reports through the chooser's
 * interaction that the permission flow has ended. A negative result asks the system again for the
 * stored permissions on the permission activity. Cancelling only reports the end of the flow.
 */
package com.zomato.chatsdk.chatsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.zomato.chatsdk.utils.PermissionUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PermissionRequestHandler implements PermissionUtils.PermissionCallback {

    @NotNull
    public final ChatMediaChooser callback;

    @Nullable
    public final String[] permissions;

    @Nullable
    public final Activity permissionActivity;

    /**
     * Passed unchanged to requestPermissions, so the activity's permission result callback can
     * match the reply to this request.
     */
    public final int requestCode;


    @Nullable
    public final FragmentActivity activity;



    public PermissionRequestHandler(@Nullable FragmentActivity activity, @NotNull ChatMediaChooser callback, @Nullable Activity permissionActivity, @Nullable String[] permissions, int requestCode) {
        super();
        this.activity = activity;
        this.callback = callback;
        this.permissionActivity = permissionActivity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }


    @Override
    public final void onResult(boolean isGranted) {
        // Settings are opened only while the activity is neither finishing nor destroyed, since
        // starting an activity from a dying one is pointless.
        if (isGranted) {
            FragmentActivity activity;
            activity = this.activity;
            if (activity != null) {
                boolean isAlive = false;
                if (!activity.isFinishing() & !activity.isDestroyed()) {
                    isAlive = true;
                }
                FragmentActivity liveActivity = isAlive ? activity : null;
                if (liveActivity != null) {
                    // Opens the app's system settings page so the permission can be granted there
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", liveActivity.getPackageName(), null);
                    intent.setData(uri);
                    liveActivity.startActivity(intent);
                }
            }
            // Runs whether or not settings were opened, so the chooser always learns the flow
            // ended on this branch, even when activity is null.
            callback.getInteraction().onPermissionFlowCompleted();
        }
        else {
            // This branch never signals completion; the flow continues when the system delivers
            // the new permission result to permissionActivity.
            Activity nonNullActivity = this.permissionActivity;
            String[] nonNullPermissions = this.permissions;
            int nonNullRequestCode = this.requestCode;
            boolean isAlive = false;
            if (nonNullActivity != null && !nonNullActivity.isFinishing() & !nonNullActivity.isDestroyed()) {
                isAlive = true;
            }
            Activity liveActivity = isAlive ? nonNullActivity : null;
            // Activity.requestPermissions exists only from API 23, so older devices skip the
            // request entirely.
            if (liveActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                liveActivity.requestPermissions(nonNullPermissions, nonNullRequestCode);
            }
        }
    }

    /**
     * Cancelling ends the flow the same way the positive branch does, without opening settings or
     * asking again.
     */
    @Override
    public final void onCancel() {
        this.callback.getInteraction().onPermissionFlowCompleted();
    }

}
