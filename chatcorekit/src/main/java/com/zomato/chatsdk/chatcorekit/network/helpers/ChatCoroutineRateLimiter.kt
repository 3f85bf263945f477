/*
 * Spaces out API calls. With allowRateLimiting on, at most maxRequests calls start within any
 * timeFrame milliseconds; a call over the limit waits delayInMs and tries again. With it off,
 * every call starts at once.
 */
package com.zomato.chatsdk.chatcorekit.network.helpers

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ChatCoroutineRateLimiter(
    val maxRequests: Int,
    val timeFrame: Long,
    val delayInMs: Long,
    val allowRateLimiting: Boolean
) {

    private val mutex = Mutex()

    /** Start times of the calls let through within the current time frame, oldest first. */
    private val startTimes = ArrayDeque<Long>()

    /**
     * Runs block once the limit allows it and returns its result.
     */
    suspend fun <T> execute(block: suspend () -> T): T {
        if (allowRateLimiting) {
            while (!tryAcquire()) {
                delay(delayInMs)
            }
        }
        return block()
    }

    private suspend fun tryAcquire(): Boolean = mutex.withLock {
        val now = System.currentTimeMillis()
        while (startTimes.isNotEmpty() && now - startTimes.first() >= timeFrame) {
            startTimes.removeFirst()
        }
        if (startTimes.size < maxRequests) {
            startTimes.addLast(now)
            true
        } else {
            false
        }
    }
}
