/*
 * A coroutine exception handler that reports uncaught coroutine failures to tracking under the
 * raise-new-ticket endpoint and type tag.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints;
import com.zomato.chatsdk.utils.helpers.JumboTrackingHelperKt;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import org.jetbrains.annotations.NotNull;

public final class CoroutineErrorHandler2 extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final void handleException(@NotNull CoroutineContext context, @NotNull Throwable exception) {
        JumboTrackingHelperKt.trackTopLevelCoroutineException(exception, ChatCoreApiServiceEndPoints.INSTANCE.getPOST_RAISE_NEW_TICKET(), "type_raise_new_ticket");
    }

    /**
     * The key passed here is how the coroutine machinery finds this element in a context as its
     * exception handler.
     */
    public CoroutineErrorHandler2(CoroutineExceptionHandler.Key key) {
        super(key);
    }
}
