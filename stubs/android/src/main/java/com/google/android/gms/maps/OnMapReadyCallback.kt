// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.maps

/** Receives the map of a MapView once it is ready. */
fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
