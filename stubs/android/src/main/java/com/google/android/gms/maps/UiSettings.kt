// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.maps

/**
 * The user controls of a map. MapView pans the camera on drags while scroll gestures are on; the
 * other switches are kept for the map's owner.
 */
class UiSettings internal constructor() {
    var isScrollGesturesEnabled = true
    var isZoomGesturesEnabled = true
    var isTiltGesturesEnabled = true
    var isMyLocationButtonEnabled = true
    var isCompassEnabled = true
    var isIndoorLevelPickerEnabled = true
    var isMapToolbarEnabled = true

    fun setAllGesturesEnabled(enabled: Boolean) {
        isScrollGesturesEnabled = enabled
        isZoomGesturesEnabled = enabled
        isTiltGesturesEnabled = enabled
    }
}
