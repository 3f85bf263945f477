/*
 * Reads string resources and network state through whichever context is available, returning an
 * empty string or false instead of failing when no context can be found.
 */
package com.zomato.chatsdk.chatsdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.init.ChatSdk

object ChatSDKUtils {
    // Resources come from the held context, falling back to the application context.
    fun getStringResource(resourceId: Int): String =
        (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())?.resources?.getString(resourceId) ?: ""

    fun getFormattedString(id: Int, vararg formatArgs: Any?): String =
        (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())?.resources?.getString(
            id,
            *formatArgs
        ) ?: ""

    /**
     * Returns false when there is no application context, no ConnectivityManager or no active
     * network, and logs any exception before returning false.
     */
    fun isNetworkConnected(): Boolean = try {
        val networkInfo: NetworkInfo? =
            (ChatSdk.getApplicationContext()?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
        networkInfo?.isConnected ?: false
    } catch (e: Exception) {
        ZChatSDKLogger.logAndPrintException(e)
        false
    }
}
