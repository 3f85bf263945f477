// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.location

/**
 * How often and how precisely location updates are wanted: updates come about every interval ms,
 * never closer than fastestInterval ms, from the providers the priority allows.
 */
class LocationRequest private constructor() {
    var interval: Long = 3_600_000L
    var fastestInterval: Long = 600_000L
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY

    companion object {
        /** Satellite fixes too: the GPS provider is used and must be on. */
        const val PRIORITY_HIGH_ACCURACY = 100

        /** Network fixes only. */
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        @JvmStatic
        fun create(): LocationRequest = LocationRequest()
    }
}
