// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.common.api

import android.app.Activity
import android.content.Intent

/**
 * A failure the user can resolve on a system screen: the intent opens that screen, and its result
 * comes back to the activity under the request code.
 */
class ResolvableApiException(private val resolution: Intent, message: String) : Exception(message) {
    fun startResolutionForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(resolution, requestCode)
    }
}
