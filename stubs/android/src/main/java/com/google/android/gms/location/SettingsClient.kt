// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.location

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task

/** Tests whether the device's location settings can serve a set of location requests. */
class SettingsClient internal constructor(context: Context) {
    private val locationManager =
        context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Succeeds when every request has an enabled provider: the GPS provider for high accuracy, any
     * provider but the passive one otherwise. Fails with a ResolvableApiException that opens the
     * system location settings.
     */
    fun checkLocationSettings(request: LocationSettingsRequest): Task<Void?> {
        val enabled = locationManager.getProviders(true)
        val satisfied = request.locationRequests.all { locationRequest ->
            if (locationRequest.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                LocationManager.GPS_PROVIDER in enabled
            } else {
                enabled.any { it != LocationManager.PASSIVE_PROVIDER }
            }
        }
        return if (satisfied) {
            Task.forResult(null)
        } else {
            Task.forException(
                ResolvableApiException(
                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    "Location settings do not satisfy the request; enabled providers: $enabled",
                ),
            )
        }
    }
}
