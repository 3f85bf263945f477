// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

/** Settings a MapView is built with: the camera its map starts at. */
class GoogleMapOptions {
    var camera: CameraPosition? = null
}
