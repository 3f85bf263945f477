// Stand-in for the outside image loader com.zomato.zimageloader (not served by any registry): written from this project's callers.
package com.zomato.zimageloader

/**
 * Whether a loaded image fades in over the previous one, and for how many milliseconds.
 */
data class CrossFadeConfig(
    val enabled: Boolean = true,
    val duration: Int = DEFAULT_DURATION_MS
) {
    companion object {
        const val DEFAULT_DURATION_MS = 300
    }
}
