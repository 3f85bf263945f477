// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.tasks

/** Receives the result of a task that succeeded. */
fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}
