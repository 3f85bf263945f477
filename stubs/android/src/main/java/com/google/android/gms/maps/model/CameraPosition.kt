// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.maps.model

/**
 * Where a map looks: the point at its centre, the zoom level and the bearing in degrees clockwise
 * from north.
 */
class CameraPosition(
    @JvmField val target: LatLng,
    @JvmField val zoom: Float,
    @JvmField val bearing: Float,
) {
    /** Starts from zoom 0 and bearing 0; the target must be set before build. */
    class Builder {
        private lateinit var target: LatLng
        private var zoom = 0f
        private var bearing = 0f

        fun target(location: LatLng): Builder {
            target = location
            return this
        }

        fun zoom(zoom: Float): Builder {
            this.zoom = zoom
            return this
        }

        fun bearing(bearing: Float): Builder {
            this.bearing = bearing
            return this
        }

        fun build(): CameraPosition = CameraPosition(target, zoom, bearing)
    }
}
