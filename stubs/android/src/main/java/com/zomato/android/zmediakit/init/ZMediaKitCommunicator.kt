// Stand-in for the outside media kit com.zomato.android.zmediakit (not served by any registry): written from this project's callers.
package com.zomato.android.zmediakit.init

import android.util.Log

/**
 * What the host may tell the media kit. Every member has a default, so an empty implementation
 * is enough.
 */
interface ZMediaKitCommunicator {
    /** A picker or camera step failed. */
    fun logException(e: Throwable) {
        Log.e("ZMediaKit", e.message.orEmpty(), e)
    }
}
