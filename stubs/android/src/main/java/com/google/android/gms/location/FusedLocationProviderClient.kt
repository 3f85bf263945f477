// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.tasks.Task

/**
 * Device location from Android's LocationManager (the application's: the location is the device's,
 * whichever screen asks). Without location permission the calls throw the
 * LocationManager's SecurityException.
 */
class FusedLocationProviderClient internal constructor(context: Context) {
    private val locationManager =
        context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The listeners registered with the LocationManager for each callback, one per provider. */
    private val listeners = HashMap<LocationCallback, List<LocationListener>>()

    /** The newest last known location of the enabled providers, or null when none has one. */
    val lastLocation: Task<Location?>
        get() = Task.forResult(
            locationManager.getProviders(true)
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time },
        )

    /**
     * Registers the callback for updates from the providers the request's priority allows, on the
     * looper's thread. A callback already registered is registered anew.
     */
    fun requestLocationUpdates(
        request: LocationRequest,
        callback: LocationCallback,
        looper: Looper,
    ): Task<Void?> {
        removeLocationUpdates(callback)
        var lastDelivered: Long? = null
        val providers = locationManager.getProviders(true).filter {
            it != LocationManager.PASSIVE_PROVIDER &&
                (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY || it != LocationManager.GPS_PROVIDER)
        }
        val providerListeners = providers.map { provider ->
            val listener = LocationListener { location ->
                // Fixes closer than fastestInterval to the last one delivered are dropped.
                val now = SystemClock.elapsedRealtime()
                val last = lastDelivered
                if (last == null || now - last >= request.fastestInterval) {
                    lastDelivered = now
                    callback.onLocationResult(LocationResult(listOf(location)))
                }
            }
            locationManager.requestLocationUpdates(provider, request.interval, 0f, listener, looper)
            listener
        }
        listeners[callback] = providerListeners
        return Task.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        listeners.remove(callback)?.forEach { locationManager.removeUpdates(it) }
        return Task.forResult(null)
    }
}
