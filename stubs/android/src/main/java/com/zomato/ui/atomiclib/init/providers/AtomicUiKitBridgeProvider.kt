// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.init.providers

/** What the host app lends the UI kit: error reporting and the edge-to-edge switch. */
interface AtomicUiKitBridgeProvider {

    fun logException(e: Throwable)

    /** Whether screens draw behind the system bars; off unless the host turns it on. */
    fun isEdgeToEdgeEnabled(): Boolean = false
}
