/*
 * Turns the location dialog's button clicks into actions. The primary button's flag chooses
 * between opening app settings and a fine-location runtime request with request code 1; the flag
 * is then forwarded to the optional callback and logged. The secondary button logs and finishes
 * the callback's activity.
 */
package com.zomato.chatsdk.utils

import android.Manifest
import android.app.Activity
import androidx.core.app.ActivityCompat
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.BaseChatActivity
import com.zomato.chatsdk.chatsdk.ShareLocationPermissionCallback

class LocationPermissionCallback(
    private val activity: BaseChatActivity,
    private val callback: ShareLocationPermissionCallback?,
) : PermissionUtils.PermissionCallback {
    /**
     * granted carries the dialog's isSettingsButton value, so true means the settings branch.
     */
    override fun onResult(granted: Boolean) {
        if (granted) {
            PermissionUtils.openAppSettings(activity)
        } else {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                1
            )
        }
        callback?.onResult(granted)
        ZChatSDKLogger.trackJumboLogs(
            "LOCATION_PERMISSION_DIALOG_PRIMARY_BUTTON_CLICKED",
            hashMapOf(
                "VAR_IS_SETTINGS_BUTTON" to granted.toString()
            )
        )
    }

    override fun onCancel() {
        ZChatSDKLogger.trackJumboLogs(
            "LOCATION_PERMISSION_DIALOG_SECONDARY_BUTTON_CLICKED"
        )
        if (callback != null) {
            (callback.activity as Activity).finish()
        }
    }
}
