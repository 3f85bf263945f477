// Stand-in for the outside network and helper kit com.zomato.commons (not served by any registry): written from this project's callers.
package com.zomato.commons.polling

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Repeats poll every pollingIntervalMs while the owner it was started with is at least STARTED,
 * pausing while it is stopped and ending when it is destroyed. Polling ends with
 * PollerListener.onFinalResult once isFinalResult accepts a result, or with onFailed once poll
 * has thrown more than maxRetryCount times in a row.
 */
abstract class LifecycleAwarePoller<T>(
    private val pollingIntervalMs: Long,
    private val maxRetryCount: Int
) {

    interface PollerListener<T> {
        fun onFailed(exception: Exception?)
        fun onFinalResult(result: T)
    }

    /** One poll. Throwing counts as a failed attempt. */
    protected abstract suspend fun poll(): T

    /** Whether result ends the polling. */
    protected abstract fun isFinalResult(result: T): Boolean

    private var scope: CoroutineScope? = null
    private var job: Job? = null
    private var owner: LifecycleOwner? = null
    private var listener: PollerListener<T>? = null
    private var observer: LifecycleEventObserver? = null
    private var pendingDelayMs = 0L
    private var failures = 0

    /**
     * Starts polling bound to lifecycleOwner; the first poll runs initialDelayMs after the owner
     * is started. A poller that is already running is restarted.
     */
    fun explicitStart(lifecycleOwner: LifecycleOwner, listener: PollerListener<T>, initialDelayMs: Long) {
        stop()
        this.owner = lifecycleOwner
        this.listener = listener
        this.pendingDelayMs = initialDelayMs
        this.failures = 0
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> launchLoop()
                Lifecycle.Event.ON_STOP -> {
                    job?.cancel()
                    job = null
                }
                Lifecycle.Event.ON_DESTROY -> stop()
                else -> Unit
            }
        }
        observer = lifecycleObserver
        // Adding the observer replays ON_START at once when the owner is already started.
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Ends polling without telling the listener.
     */
    fun stop() {
        observer?.let { owner?.lifecycle?.removeObserver(it) }
        observer = null
        owner = null
        scope?.cancel()
        scope = null
        job = null
    }

    private fun launchLoop() {
        if (job?.isActive == true) return
        job = scope?.launch {
            delay(pendingDelayMs)
            pendingDelayMs = pollingIntervalMs
            while (isActive) {
                val result = try {
                    poll()
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    failures++
                    if (failures > maxRetryCount) {
                        val current = listener
                        stop()
                        current?.onFailed(e)
                        return@launch
                    }
                    delay(pollingIntervalMs)
                    continue
                }
                failures = 0
                if (isFinalResult(result)) {
                    val current = listener
                    stop()
                    current?.onFinalResult(result)
                    return@launch
                }
                delay(pollingIntervalMs)
            }
        }
    }
}
