/*
 * Image loader listener that reports load failures to ZChatSDKLogger. It skips failures on an
 * empty or "null" uri and those whose last cause is UnknownHostException, while other exceptions
 * are only printed.
 */
package com.zomato.chatsdk.init

import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.zimageloader.EventListener

import java.net.UnknownHostException

object ZImageLoaderEventListener : EventListener {
    override fun onLoadFailed(uri: String, e: Exception?, causes: List<Throwable>?) {
        val lastCause = causes?.lastOrNull()

        if(lastCause is UnknownHostException ||
            uri.isEmpty() ||
            uri == "null")
            return

        ZChatSDKLogger.logAndPrintException(e)
    }

    override fun onException(e: Throwable) {
        e.printStackTrace()

    }
}
