// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

/** Makes the camera changes GoogleMap.moveCamera and animateCamera apply. */
object CameraUpdateFactory {
    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition): CameraUpdate = CameraUpdate { cameraPosition }

    @JvmStatic
    fun zoomBy(amount: Float): CameraUpdate =
        CameraUpdate { CameraPosition(it.target, it.zoom + amount, it.bearing) }

    @JvmStatic
    fun zoomIn(): CameraUpdate = zoomBy(1f)
}
