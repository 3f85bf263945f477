/*
 * Handles one location fix for ChatSdkShareLocationActivity. On a non-null last location, it stops
 * further updates and forwards the location to the activity, but only if the activity has a retry
 * pending.
 */
package com.zomato.chatsdk.chatsdk

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.zomato.chatsdk.activities.ChatSdkShareLocationActivity

class ShareLocationCallback2(
    val activity: ChatSdkShareLocationActivity,
) : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
        val location = locationResult.lastLocation ?: return
        val fusedLocationProviderClient = activity.fusedLocationClient
        val locationCallback = activity.locationCallback

        if (locationCallback != null && fusedLocationProviderClient != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback); // remove the location update
        }
        if (activity.locationRetryPending) {
            activity.onLocationUpdate(location)
        }
        // Cleared on every non-null fix, so a later callback does not forward the location again.
        activity.locationRetryPending = false;
    }
}
