/*
 * Relays each stage of an API call started by tapping a dynamic node to logging and to the
 * repository's apiCallResult LiveData. Each callback logs a one_support_events row with its
 * stage's event name, plus component, journey, page and journey-variable ids read from
 * eventParams. It then posts the queued message paired with a ChatCoreBaseResponse of the matching
 * status. Observers therefore see LOADING, then SUCCESS or ERROR, all keyed by the same
 * messageQueueData.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseErrorResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.repositories.ChatSDKMainActivityRepo
import com.zomato.chatsdk.repositories.data.JourneyResponseMessageQueueData
import com.zomato.chatsdk.repositories.data.SendMessageQueueData
import com.zomato.ui.atomiclib.data.action.ApiCallActionListener
import com.zomato.ui.atomiclib.data.action.ApiCallActionResponse
import okhttp3.Request

class DynamicNodeApiCallListener(
    private val repository: ChatSDKMainActivityRepo,
    private val messageQueueData: SendMessageQueueData?,
    private val eventParams: HashMap<String, String>?,
    private val journeyResponseData: JourneyResponseMessageQueueData?,
) : ApiCallActionListener {
    /**
     * The loading event is logged without a URL, unlike the success and failure events.
     */
    override fun onStarted() {
        ZChatSDKLogger.trackJumboLogsWithTableName(
            "one_support_events",
            ZChatSDKLogger.defaultOneSupportEventsTableBuilder.apply {
                eventName = "DYNAMIC_NODE_API_CALL_ON_TAP_LOADING"
                // A missing key or a null eventParams map leaves the field null instead of
                // failing; the component id is read from the key "component_id_1".
                componentId = eventParams?.get("component_id_1")
                journeyId = eventParams?.get("journey_id")
                pageId = eventParams?.get("page_id")
                journeyVariableId = eventParams?.get("journey_variable_id")
            },
        )
        // LOADING carries no data and no error, so observers can only mark this message as in
        // progress.
        repository.apiCallResult.postValue(
            messageQueueData to ChatCoreBaseResponse(
                ChatCoreApiStatus.LOADING, null, null, null
            )
        )
    }

    override fun onSuccess(response: ApiCallActionResponse?) {
        ZChatSDKLogger.trackJumboLogsWithTableName(
            "one_support_events",
            ZChatSDKLogger.defaultOneSupportEventsTableBuilder.apply {
                eventName = "DYNAMIC_NODE_API_CALL_ON_TAP_SUCCESS"
                componentId = eventParams?.get("component_id_1")
                journeyId = eventParams?.get("journey_id")
                pageId = eventParams?.get("page_id")
                journeyVariableId = eventParams?.get("journey_variable_id")
            },
            journeyResponseData?.apiCallActionData?.url ?: "",
        )
        repository.apiCallResult.postValue(
            messageQueueData to ChatCoreBaseResponse(
                ChatCoreApiStatus.SUCCESS,
                response,
                null,
                null
            )
        )
        // After a success the message's id is passed to deleteFailedMessage with updateUi =
        // false; that id is null when messageQueueData is null.
        repository.deleteFailedMessage(messageQueueData?.messageId, updateUi = false)
    }

    override fun onFailure(response: ApiCallActionResponse?, request: Request?) {
        ZChatSDKLogger.trackJumboLogsWithTableName(
            "one_support_events",
            ZChatSDKLogger.defaultOneSupportEventsTableBuilder.apply {
                // The HTTP code is the response's errorCode, which is also copied into the error
                // body below, so both are null when the response is null.
                this.httpCode = response?.errorCode
                eventName = "DYNAMIC_NODE_API_CALL_ON_TAP_FAILURE"
                componentId = eventParams?.get("component_id_1")
                journeyId = eventParams?.get("journey_id")
                pageId = eventParams?.get("page_id")
                journeyVariableId = eventParams?.get("journey_variable_id")
            },
            journeyResponseData?.apiCallActionData?.url ?: "",
        )
        // The raw response is kept alongside the error, so observers can read both the status and
        // any payload returned with the failure.
        repository.apiCallResult.postValue(
            messageQueueData to ChatCoreBaseResponse(
                ChatCoreApiStatus.ERROR,
                response,
                ChatCoreBaseErrorResponse(
                    null,
                    response?.errorCode,
                    null
                ),
                null
            )
        )
    }
}
