/*
 * Coroutine exception handler for the restart-chat flow: it reports uncaught coroutine failures as
 * tracked exceptions, tagged with the create-session endpoint and a restart-chat-button source.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The key parameter can only be CoroutineExceptionHandler.Key, so a context holding this element
 * uses it as its exception handler.
 */
class RestartChatExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        trackTopLevelCoroutineException(exception, ChatCoreApiServiceEndPoints.GET_CREATE_SESSION, "restart_chat_button")
    }
}
