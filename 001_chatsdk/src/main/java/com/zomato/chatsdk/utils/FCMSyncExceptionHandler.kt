/*
 * Reports any uncaught exception from the FCM sync coroutine through
 * trackTopLevelCoroutineException, tagged "sync_fcm_notification", instead of the default
 * coroutine handler.
 */
package com.zomato.chatsdk.utils

import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class FCMSyncExceptionHandler: AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        trackTopLevelCoroutineException(exception, "sync_fcm_notification")
    }
}
