/*
 * Coroutine exception handler tied to one form view model and one request action: an uncaught
 * failure in the coroutine becomes an error response, published as that action's result.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse;
import com.zomato.chatsdk.repositories.data.RequestAction;
import com.zomato.chatsdk.viewmodels.DynamicFormVM;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ChatRequestExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final RequestAction action;
    public final DynamicFormVM viewModel;

    public ChatRequestExceptionHandler(CoroutineExceptionHandler.Key key, DynamicFormVM dynamicFormVM, RequestAction requestAction) {
        super(key);
        this.viewModel = dynamicFormVM;
        this.action = requestAction;
    }

    @Override // kotlinx.coroutines.CoroutineExceptionHandler
    public final void handleException(CoroutineContext coroutineContext, Throwable th) {
        // postValue lets this run from any thread, and attaching the action lets observers tell
        // which request failed.
        this.viewModel.getRequestActionLiveData().postValue(RequestAction.withResponse(this.action, ChatCoreBaseResponse.Companion.error(th)));
    }
}
