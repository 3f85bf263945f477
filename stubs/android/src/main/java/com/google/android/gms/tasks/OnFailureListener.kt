// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.tasks

/** Receives the exception of a task that failed. */
fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
