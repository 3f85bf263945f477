// Stand-in for the outside network and helper kit com.zomato.commons (not served by any registry): written from this project's callers.
package com.zomato.commons.helpers

import android.content.Context
import androidx.annotation.DimenRes

/**
 * Reads resources through the application context that BasePreferencesManager.Initialize or the
 * network kit's initialisation handed over.
 */
object ResourceUtils {

    @Volatile
    private var context: Context? = null

    internal fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    fun getDimensionPixelOffset(@DimenRes id: Int): Int = requireContext().resources.getDimensionPixelOffset(id)

    private fun requireContext(): Context =
        checkNotNull(context) { "ResourceUtils used before BasePreferencesManager.Initialize" }
}
