/*
 * Handles the result of a last-known-location lookup for ChatSdkShareLocationActivity. A fetched
 * location is forwarded to the activity only when shouldUpdateActivity is set. When no location is
 * available, the callback asks for location settings if GPS is off or there is no application
 * context. Otherwise it starts live updates through the activity's fused location client on the
 * main looper.
 */
package com.zomato.chatsdk.chatsdk

import android.location.Location
import android.os.Looper
import com.zomato.chatsdk.activities.ChatSdkShareLocationActivity
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.init.ChatSdk

class ShareLocationCallback(private val shouldUpdateActivity: Boolean, private val activity: ChatSdkShareLocationActivity) : LocationUtils.LastLocationListener {
    override fun onLocationFetched(location: Location) {
        if (shouldUpdateActivity) {
            activity.onLocationUpdate(location)
        }
    }

    override fun onLocationUnavailable() {
        // Marks that a retry is pending exactly when this callback is allowed to update the
        // activity.
        activity.locationRetryPending = shouldUpdateActivity
        val content = ChatSdk.applicationContext
        if (content == null || !LocationUtils.isGpsProviderEnabled(content)) {
            // The settings check is skipped once the activity is finishing or destroyed.
            if (!activity.isFinishing && !activity.isDestroyed) {
                LocationUtils.checkLocationSettings2(activity)
            }
        } else {
            try {
                ChatCoreResourceUtils
                // Updates start only when the location request, the activity's callback and its
                // client are all non-null. Otherwise nothing happens.
                LocationUtils.locationRequest?.let { locationRequest ->
                    activity.locationCallback?.let { locationCallback ->
                        activity.fusedLocationClient?.requestLocationUpdates(
                            locationRequest,
                            locationCallback,
                            Looper.getMainLooper(),
                        )
                    }
                }
            } catch (e: SecurityException) {
                // A SecurityException is logged and tracked but not rethrown, so no updates start.
                ZChatSDKLogger.logToLogcat(e)
                ZChatSDKLogger.trackJumboLogs("LOCATION_SECURITY_EXCEPTION", message = e.message)
            }
        }
    }
}
