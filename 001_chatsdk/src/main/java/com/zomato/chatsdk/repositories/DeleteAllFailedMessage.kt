/*
 * Declares an invoke operator that takes a coroutine scope, so callers use an instance like a
 * suspending function.
 */
package com.zomato.chatsdk.repositories

import kotlinx.coroutines.CoroutineScope

class DeleteAllFailedMessage() {
    // This work has no body left; creating or running it always throws.
    init {
        throw NullPointerException()
    }

    suspend operator fun invoke(IOScope: CoroutineScope) {
        throw NullPointerException()
    }
}
