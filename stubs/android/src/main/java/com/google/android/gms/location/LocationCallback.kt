// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.location

/** Receives the updates asked for with FusedLocationProviderClient.requestLocationUpdates. */
abstract class LocationCallback {
    abstract fun onLocationResult(locationResult: LocationResult)
}
