/*
 * Deeplink hook for the host app; by default it ignores every call.
 */
package com.zomato.chatsdk.init

import android.content.Context
import android.os.Bundle

interface DeeplinkHandlingInterface {
    fun triggerDeeplinkInApp(context: Context, deeplink: String?, extras: Bundle? = null) {}
}
