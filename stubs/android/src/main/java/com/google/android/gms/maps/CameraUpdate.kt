// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

/** A change of a map's camera, applied to the camera position the map has when it runs. */
class CameraUpdate internal constructor(internal val transform: (CameraPosition) -> CameraPosition)
