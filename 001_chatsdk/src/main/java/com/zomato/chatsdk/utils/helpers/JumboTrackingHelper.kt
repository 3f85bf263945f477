/*
 * Records API call outcomes and uncaught coroutine errors as unified chat events. Each function
 * takes a fresh default table builder from ZChatSDKLogger, fills its event fields, then passes it
 * with the endpoint to trackJumboLogsWithTableName.
 */
package com.zomato.chatsdk.utils.helpers

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.tracking.ChatJumboEventMetadata
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

fun trackJumboFailureLogs(e: Throwable, endpoint: String = "") {
    // Cancellations and unknown-host errors skip the exception log but still produce the failure
    // event below.
    if (e !is CancellationException) {
        if (e !is UnknownHostException) {
            ChatCoreResourceUtils.logException(Exception("Error Body: $e; EndPoint: $endpoint"))
        }
    }

    val unifiedChatTableBuilder = ZChatSDKLogger.getDefaultUnifiedChatEventsTableBuilder()
    unifiedChatTableBuilder.apply {
        eventName = "API_CALL_FAILURE"
        errorMessage = "$e"
        // Only a throwable is known here, so the code is fixed at -1; trackJumboSuccessLogs falls
        // back to 0 instead.
        httpCode = -1
    }
    ZChatSDKLogger.trackJumboLogsWithTableName(unifiedChatEventsTableBuilder = unifiedChatTableBuilder, endpoint = endpoint)
}

fun trackJumboSuccessLogs(response:ChatCoreBaseResponse<*>) {
    val unifiedChatTableBuilder = ZChatSDKLogger.getDefaultUnifiedChatEventsTableBuilder()
    unifiedChatTableBuilder.apply {
        // Non-SUCCESS responses also go through this function, logged as API_CALL_FAILURE.
        eventName = if (response.status == ChatCoreApiStatus.SUCCESS) {
            "API_CALL_SUCCESS"
        } else {
            "API_CALL_FAILURE"
        }
        errorMessage = response.error?.backendErrorResponse?.toString() ?: ""
        httpCode = response.apiCallMetaData?.code ?: 0
        this.traceId = response.apiCallMetaData?.traceId ?: ""

        // Calling toString on nullable latency or path turns missing metadata into the text
        // "null", not an empty string.
        unifiedChatTableBuilder.metadata = ChatJumboEventMetadata(
            latency = response.apiCallMetaData?.latency.toString(),
            akamaiRequestId = response.apiCallMetaData?.akamaiRequestId
        ).toMap()
    }
    ZChatSDKLogger.trackJumboLogsWithTableName(
        unifiedChatEventsTableBuilder = unifiedChatTableBuilder,
        endpoint = response.apiCallMetaData?.path.toString()
    )
}

@JvmOverloads
fun trackTopLevelCoroutineException(
    throwable: Throwable,
    endpoint: String = "",
    genericIdentifier:String? = null,
    // Other names the callers give the identifier
    flowName: String? = null,
    coroutineBlock: String? = null,
    caughtIn: String? = null,
    mPageName: String? = null
) {
    val unifiedChatTableBuilder = ZChatSDKLogger.getDefaultUnifiedChatEventsTableBuilder()
    unifiedChatTableBuilder.apply {
        eventName = "TOP_LEVEL_COROUTINE_EXCEPTION"
        errorMessage = "$throwable"
        // Metadata is set only when an identifier is given, under the key "type".
        (genericIdentifier ?: flowName ?: coroutineBlock ?: caughtIn ?: mPageName)?.let {
            metadata = ChatJumboEventMetadata().toMap(hashMapOf("type" to it))
        }
    }
    ZChatSDKLogger.trackJumboLogsWithTableName(
        unifiedChatEventsTableBuilder = unifiedChatTableBuilder,
        endpoint = endpoint
    )
    // Unlike trackJumboFailureLogs, no exception type is filtered out before logging.
    ChatCoreResourceUtils.logException(throwable)
}

/** Receiver forms of trackJumboFailureLogs and trackJumboSuccessLogs, as the repositories call them. */
@JvmName("trackJumboFailureLogsOf")
fun Throwable.trackJumboFailureLogs(endpoint: String = "") = trackJumboFailureLogs(this, endpoint)

@JvmName("trackJumboSuccessLogsOf")
fun ChatCoreBaseResponse<*>.trackJumboSuccessLogs() = trackJumboSuccessLogs(this)

/** Receiver form of trackTopLevelCoroutineException, with tag as the identifier. */
@JvmName("trackTopLevelCoroutineExceptionOf")
fun Throwable.trackTopLevelCoroutineException(endpoint: String = "", tag: String? = null) =
    trackTopLevelCoroutineException(this, endpoint, tag)
