// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.maps

import android.content.Context

/**
 * Readies the maps API. The stand-in needs only the application context, which it keeps; it
 * returns SUCCESS.
 */
object MapsInitializer {
    const val SUCCESS = 0

    var applicationContext: Context? = null
        private set

    @JvmStatic
    fun initialize(context: Context): Int {
        applicationContext = context.applicationContext
        return SUCCESS
    }
}
