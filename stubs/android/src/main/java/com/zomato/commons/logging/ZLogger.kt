// Stand-in for the outside network and helper kit com.zomato.commons (not served by any registry): written from this project's callers.
package com.zomato.commons.logging

import android.util.Log

object ZLogger {

    /**
     * Writes an error line to the system log, with the exception's stack trace when given.
     */
    fun eLog(tag: String, message: String?, exception: Exception?) {
        Log.e(tag, message.orEmpty(), exception)
    }
}
