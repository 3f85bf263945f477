/*
 * Base for repositories that run coroutines in a scope handed over by startWork, with uncaught
 * exceptions routed to TopLevelExceptionHandler and all work cancelled by clearState.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus
import retrofit2.Response

open class BaseCoroutineRepo : CoroutineScopeCallback {

    /**
     * Stays GlobalScope until startWork is called; work launched earlier has no repo-level
     * cancellation and no added handler.
     */
    @JvmField
    var scope: CoroutineScope = GlobalScope


    override fun startWork(scope: CoroutineScope) {
        // Adding the handler under CoroutineExceptionHandler.Key replaces any handler already in
        // the given scope's context.
        this.scope = scope + TopLevelExceptionHandler(CoroutineExceptionHandler.Key)
    }

    override fun clearState() {
        // Cancels the scope's Job; with no Job, as in the default GlobalScope, nothing is
        // cancelled.
        scope.coroutineContext.cancel()
    }

    companion object {
        suspend fun <T> callWithRetryAndRefresh(
            apiCall: suspend () -> Response<T>
        ) = ChatCoreBaseResponse.baseResponseTypeConverterWithRetryAndRefreshToken(
            apiCall
        )
    }
}
