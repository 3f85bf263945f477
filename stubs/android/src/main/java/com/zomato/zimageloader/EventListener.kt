// Stand-in for the outside image loader com.zomato.zimageloader (not served by any registry): written from this project's callers.
package com.zomato.zimageloader

/**
 * Told about every failed load and every error of the loader itself.
 */
interface EventListener {
    /**
     * A load of uri failed; causes are the root causes Glide found (for example its HttpException).
     */
    fun onLoadFailed(uri: String, e: Exception?, causes: List<Throwable>?)

    fun onException(e: Throwable)
}
