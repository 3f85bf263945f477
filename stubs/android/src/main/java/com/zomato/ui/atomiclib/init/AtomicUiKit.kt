// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.init

import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.zomato.ui.atomiclib.init.providers.AtomicUiKitBridgeProvider

/**
 * Entry of the UI kit: resources read through the application, errors reported to the host.
 * Until [initialize] runs, the running application is looked up on first use; with none
 * (plain JVM) the getters give "", 0 or null.
 */
object AtomicUiKit {

    private const val TAG = "AtomicUiKit"

    private var appContext: Context? = null

    private var bridgeProvider: AtomicUiKitBridgeProvider? = null

    @JvmStatic
    fun initialize(application: Application, bridgeProvider: AtomicUiKitBridgeProvider?) {
        appContext = application.applicationContext
        this.bridgeProvider = bridgeProvider
    }

    private fun context(): Context? {
        appContext?.let { return it }
        val application = try {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Application
        } catch (e: Exception) {
            null
        }
        appContext = application?.applicationContext
        return appContext
    }

    @JvmStatic
    fun getString(@StringRes id: Int): String = context()?.getString(id) ?: ""

    @JvmStatic
    fun getDimensionPixelOffset(@DimenRes id: Int): Int = context()?.resources?.getDimensionPixelOffset(id) ?: 0

    @JvmStatic
    fun getColor(@ColorRes id: Int): Int = context()?.let { ContextCompat.getColor(it, id) } ?: 0

    @JvmStatic
    fun getDrawable(@DrawableRes id: Int): Drawable? = context()?.let { ContextCompat.getDrawable(it, id) }

    @JvmStatic
    fun logException(throwable: Throwable) {
        bridgeProvider?.logException(throwable) ?: Log.e(TAG, throwable.message, throwable)
    }

    @JvmStatic
    fun getUiKitBridgeProvider(): AtomicUiKitBridgeProvider? = bridgeProvider
}
