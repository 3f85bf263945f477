// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.location

import android.location.Location

/** The locations of one update, oldest first. */
class LocationResult internal constructor(private val locations: List<Location>) {
    val lastLocation: Location?
        get() = locations.lastOrNull()
}
