/*
 * Posts receipt events to the chat server through the repo's API service and records the outcome
 * in success or failure logs without returning anything. Callers get no signal of whether the send
 * worked.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.request.ReceiptsEventsBody
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.utils.helpers.trackJumboFailureLogs
import com.zomato.chatsdk.utils.helpers.trackJumboSuccessLogs
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.sendEventsToServerBlock(
    repo: ChatSDKMainActivityRepo,
    events: Map<String, Map<String, Any?>>
) {
    try {
        // The request sits in a lambda so baseResponseTypeConverterWithRetry can invoke it again
        // when it retries. The converted response is used only for the success log.
        val response = ChatCoreBaseResponse.baseResponseTypeConverterWithRetry({
            repo.chatCoreApiService.sendEventReceipts(
                receiptsEventsBody = ReceiptsEventsBody(
                    eventsRequestBody = events
                )
            )
        })
        trackJumboSuccessLogs(response)
    } catch (e: Exception) {
        // Any exception from the call or the conversion is logged against the receipt endpoint and
        // swallowed here, so it never reaches the caller.
        trackJumboFailureLogs(e, ChatCoreApiServiceEndPoints.SEND_EVENT_RECEIPT)
    }
}
