// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.maps.model

import android.content.Context

/** A map style as JSON: an array of { featureType, elementType, stylers } rules. */
class MapStyleOptions(val json: String) {
    companion object {
        /** Reads the style from a raw resource; a missing resource throws Resources.NotFoundException. */
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int): MapStyleOptions =
            MapStyleOptions(context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}
