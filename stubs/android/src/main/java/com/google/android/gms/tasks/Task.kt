// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

/**
 * The outcome of a call to the stand-in services, which all finish at once: either a result or an
 * exception. Listeners run on the main thread, posted after the call that adds them, as callers of
 * Play services expect.
 */
class Task<TResult> private constructor(
    private val result: TResult?,
    private val exception: Exception?,
) {
    /** Runs the listener with the result when the task succeeded; returns this task for chaining. */
    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> {
        if (exception == null) Handler(Looper.getMainLooper()).post { listener.onSuccess(result as TResult) }
        return this
    }

    /** Runs the listener with the exception when the task failed; returns this task for chaining. */
    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        exception?.let { e -> Handler(Looper.getMainLooper()).post { listener.onFailure(e) } }
        return this
    }

    internal companion object {
        fun <TResult> forResult(result: TResult): Task<TResult> = Task(result, null)

        fun <TResult> forException(exception: Exception): Task<TResult> = Task(null, exception)
    }
}
