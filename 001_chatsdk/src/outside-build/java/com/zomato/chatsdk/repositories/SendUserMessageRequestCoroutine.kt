/*
 * Sends one queued user message to the backend and reports the outcome through the repository's
 * LiveData fields. The message's type string picks the path. Text, location, journey and zia
 * messages are each handled in a branch that returns. Media and email messages fall through to a
 * shared path: it collects attachment files, uploads them through the repository's upload job,
 * then completes the upload through one of several endpoints. A successful send clears the
 * message's pending flag with updatePendingMessage, and any exception is caught and posted as an
 * error keyed by the message id.
 */
package com.zomato.chatsdk.repositories

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zomato.chatsdk.chatcorekit.network.request.MediaFile
import com.zomato.chatsdk.chatcorekit.network.request.ZiaSubmitQuestionMessage
import com.zomato.chatsdk.chatcorekit.network.request.ZiaSubmitRequest
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseErrorResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.CompleteUploadResponse
import com.zomato.chatsdk.chatcorekit.network.response.DynamicNodeTapResponse
import com.zomato.chatsdk.chatcorekit.network.response.SendMessageResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatResponseParserUtils
import com.zomato.chatsdk.chatsdk.DescribedMessageData
import com.zomato.chatsdk.chatsdk.BaseCoroutineRepo.Companion.callWithRetryAndRefresh
import com.zomato.chatsdk.repositories.data.EmailMessagesQueueData
import com.zomato.chatsdk.repositories.data.MediaMessageQueueData
import com.zomato.chatsdk.repositories.data.SendMessageQueueData
import com.zomato.chatsdk.repositories.data.TextMessageQueueData
import com.zomato.chatsdk.repositories.data.ZiaMessageQueueData
import com.zomato.chatsdk.utils.helpers.trackJumboFailureLogs
import com.zomato.chatsdk.utils.helpers.trackJumboSuccessLogs
import com.zomato.ui.atomiclib.data.action.ApiCallActionResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Holds one queued message together with the repository that performs the network calls and owns
 * the LiveData, the sender id sent with every request, and a context used only to delete expired
 * media.
 */
class SendUserMessageRequestCoroutine(private val messageData: SendMessageQueueData,
                                      private val repository: ChatSDKMainActivityRepo,
                                      private val senderId: String,
                                      private val context: Context)  {

    /**
     * Suspend operator, so a caller runs a send as instance(scope). The scope is checked after the
     * upload so that a cancelled scope does not go on to complete the send.
     */
    suspend operator fun invoke( scope: CoroutineScope) {
        try {
            // A message with no type cannot be routed, so an internal error is posted for its id
            // and no request is made.
            val messageQueueType = messageData.messageType ?: run {
                repository.sendUserMessageError.postValue(messageData.messageId to ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter("Internal Error"))
                return
            }
            // Every branch here returns except media_message and email_message, whose empty branch
            // falls out of the when into the upload code below.
            when (messageQueueType) {
                "text_message" -> {
                    // If the payload is not a TextMessageQueueData, or its text or id is null, the
                    // method returns without posting anything.
                    val messageText = (messageData.data as? TextMessageQueueData)?.text ?: return
                    val messageId = messageData.messageId ?: return
                    val response = callWithRetryAndRefresh {
                        repository.sendTextMessage(senderId, messageText, messageId, messageData)
                    }
                    trackJumboSuccessLogs(response)
                    // The response is posted whatever its outcome, so observers of
                    // sendUserMessageError get both success and failure keyed by message id. The
                    // pending flag is cleared only when data.success is true.
                    repository.sendUserMessageError.postValue(messageData.messageId to response)
                    if (response.data?.success == true) {
                        repository.updatePendingMessage(messageData.messageId, false)
                    }
                    return
                }
                "media_message", "email_message" -> {}
                "location" -> {
                    // The pending flag is cleared only when sendLocationMessage returns true.
                    // Nothing is posted here on false.
                    if (repository.sendLocationMessage(senderId, messageData)) {
                        repository.updatePendingMessage(messageData.messageId, false)
                    }
                    return
                }
                "journey_response_message" -> {
                    // Journey response messages send no request; this type only triggers deletion
                    // of expired media.
                    repository.deleteExpiredMedia(context, messageData)
                    return
                }
                "zia_message" -> {
                    val ziaMessageData = messageData.data as? ZiaMessageQueueData ?: return
                    val messageText = ziaMessageData.text ?: return
                    // Unlike the text branch, a missing id does not abort here; the request is
                    // sent with an empty message id.
                    val messageId = messageData.messageId ?: ""
                    val inputMethod = ziaMessageData.inputMethod
                    val ziaMessageText = ZiaSubmitQuestionMessage(messageText)
                    val selfServeParams = ziaMessageData.botAnswerBluePrint
                    val ziaAnalyticsMap = ziaMessageData.options
                    val selfServeActionList = ziaMessageData.flowId

                    // Positional arguments: no files, type text_message, then the zia fields. The
                    // repository handles the result; nothing is posted here.
                    val requestData = ZiaSubmitRequest(
                        null,
                        "text_message",
                        senderId,
                        inputMethod,
                        ziaMessageText,
                        messageId,
                        selfServeParams,
                        ziaAnalyticsMap,
                        selfServeActionList
                    )
                    repository.ziaSubmitRequest(requestData)
                    return
                }
                else -> {
                    repository.sendUserMessageError.postValue(messageData.messageId to ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter("Internal Error"))
                    return
                }
            }
            // Despite its name, messageText holds the whole payload object, which is a media or
            // email payload on this path.
            val messageText = messageData.data
            val mediaMessages = arrayListOf<MediaMessageQueueData>()
            // The description is read from any payload implementing DescribedMessageData and later
            // decides whether the upload goes out as a zia request.
            val description = (messageText as? DescribedMessageData)?.description
            // A media payload contributes itself. An email payload yields one
            // MediaMessageQueueData per attachment, sharing the email's conversationType,
            // description and metadata. Null attachments or any other payload type leave the list
            // empty.
            when (messageText) {
                is MediaMessageQueueData -> {
                    mediaMessages.add(messageText)
                }
                is EmailMessagesQueueData -> {
                    messageText.attachments?.forEach { emailAttachment ->
                        mediaMessages.add(MediaMessageQueueData(
                            emailAttachment.mediaType,
                            messageText.conversationType,
                            emailAttachment.key,
                            emailAttachment.mediaUri,
                            emailAttachment.filePath,
                            messageText.description,
                            messageText.metadata))
                    }
                }
            }
            // Only entries with both a key and a filePath become MediaFile objects. For example,
            // three email attachments where one lacks a filePath give two files, while
            // mediaMessages still holds all three.
            val files = mediaMessages.mapNotNull { mediaMessage ->
                mediaMessage.key?.let { key ->
                    mediaMessage.filePath?.let { filePath ->
                        MediaFile(key, filePath).apply { mediaUri = mediaMessage.mediaUri }
                    }
                }
            }
            val isActive = true
            // True is posted before the upload starts. The completion and failure branches below
            // post false again.
            repository.isAttachmentUploadConfirmed.postValue(isActive)
            // If the repository has no uploadJob, apiResponse stays null and control goes to the
            // error branch.
            val apiResponse = repository.uploadJob?.let { job ->
                repository.uploadMediaFiles(job, scope, files)
            }
            val messageId = messageData.messageId
            // Completion needs one upload result per file, a still-active scope, and non-null id
            // and payload. For example, two files with only one upload result fall to the else
            // branch.
            when {
                apiResponse != null
                        && files.count() == apiResponse.count()
                        && scope.isActive
                        && messageId != null
                        && messageText != null
                -> {
                    // Upload results are combined with the queued media entries, the sender, the
                    // replied-to internal message id and the pill id to form the files sent on
                    // completion.
                    val completeMediaFiles = repository.buildCompleteUploadedFiles(
                        apiResponse,
                        messageId,
                        mediaMessages,
                        senderId,
                        messageData.replyData?.internalMessageId,
                        messageData.pillId)

                    val isNewBotFlow = (messageText as? EmailMessagesQueueData)?.builderBodyData?.isNewBotFlow == true
                    val isOmniTicketingFlow = (messageText as? EmailMessagesQueueData)?.builderBodyData?.isOmniTicketingFlow == true
                    val internalMessageId = messageData.replyData?.internalMessageId
                    val conversationType = (messageText as? EmailMessagesQueueData)?.conversationType

                    // A non-empty description outside the new bot flow sends the files as a zia
                    // media request with the description as the question, and returns there. No
                    // completion response is posted from this method in that case.
                    if((description?.isNotEmpty() == true) && !isNewBotFlow) {
                        val ziaMessageText = ZiaSubmitQuestionMessage(description)
                        val requestData = ZiaSubmitRequest(
                            completeMediaFiles,
                            "media",
                            senderId,
                            null,
                            ziaMessageText,
                            messageData.messageId,
                            null,
                            null
                        )
                        repository.ziaSubmitRequest(requestData)
                        return
                    }
                    // Three routes. An email in the new bot flow first posts a loading state, then
                    // calls uploadEmailMessages. Any other email uses the email overload of
                    // completeUploadAPIResponse. A media message uses the two-argument overload.
                    val response = if(messageQueueType == "email_message") {
                        if(isNewBotFlow) {
                            repository.emailMessageResponse.postValue(messageData to ChatCoreBaseResponse.loading())
                            callWithRetryAndRefresh {
                                repository.uploadEmailMessages(isOmniTicketingFlow, messageData, messageText,
                                    internalMessageId, senderId, messageQueueType, completeMediaFiles
                                )
                            }
                        } else {
                            callWithRetryAndRefresh {
                                repository.completeUploadAPIResponse(isOmniTicketingFlow,
                                    messageData, senderId, messageText, conversationType, messageQueueType, completeMediaFiles, internalMessageId)
                            }
                        }
                    } else {
                        callWithRetryAndRefresh {
                            repository.completeUploadAPIResponse(completeMediaFiles, messageData)
                        }
                    }

                    trackJumboSuccessLogs(response)
                    val data = response.data
                    // A CompleteUploadResponse is translated for observers: on success it is
                    // rewrapped as a SendMessageResponse with the same id, session, timestamp and
                    // message, and the raw data is also posted on completeUploadResponseLiveData.
                    if (data is CompleteUploadResponse) {
                        if (data.success == true) {
                            repository.sendUserMessageError.postValue(
                                messageData.messageId to ChatCoreBaseResponse.success(
                                    SendMessageResponse(true, data.internalMessageId, data.session, data.timestamp, data.message),
                                    response.apiCallMetaData
                                )
                            )
                            repository.completeUploadResponseLiveData.postValue(data)
                            repository.isAttachmentUploadConfirmed.postValue(false)
                            repository.updatePendingMessage(messageData.messageId, false)
                        } else {
                            repository.isAttachmentUploadConfirmed.postValue(false)
                            repository.sendUserMessageError.postValue(
                                messageData.messageId to ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(
                                    "Internal Error"
                                )
                            )
                        }
                        return
                    }
                    // Any other response type, or an action response without custom data, ends the
                    // send without posting.
                    if (data !is ApiCallActionResponse) return
                    val customData = data.customData ?: return

                    // The action's custom data carries the dynamic node tap result
                    val type = object : TypeToken<DynamicNodeTapResponse>() {}.type
                    // asJsonObject throws when the custom data is not a JSON object. The exception
                    // is logged and the result becomes null, which takes the failure branch below.
                    val nodeTapResponse: DynamicNodeTapResponse? = try {
                        val gson = ChatResponseParserUtils.GSON
                        gson.fromJson(gson.toJsonTree(customData).asJsonObject, type)
                    } catch (e: Exception) {
                        ZChatSDKLogger.logAndPrintException(e)
                        null
                    }
                    // Success logs a builder-flow success event, posts SUCCESS with the whole
                    // action response and clears the pending flag. Anything else logs a failure
                    // event and posts ERROR carrying data.errorCode.
                    if (nodeTapResponse?.success == true) {
                        val tableBuilder = ZChatSDKLogger.getDefaultOneSupportEventsTableBuilder().apply {
                            setEventName("BUILDER_FLOW_EMAIL_MESSAGE_SUCCESS")
                        }
                        ZChatSDKLogger.trackJumboLogsWithTableName("one_support_events", tableBuilder)
                        repository.emailMessageResponse.postValue(messageData to ChatCoreBaseResponse(
                            ChatCoreApiStatus.SUCCESS, data, null, null
                        ))
                        repository.updatePendingMessage(messageData.messageId, false)
                    } else {
                        val tableBuilder = ZChatSDKLogger.getDefaultOneSupportEventsTableBuilder().apply {
                            setEventName("BUILDER_FLOW_EMAIL_MESSAGE_FAILURE")
                        }
                        ZChatSDKLogger.trackJumboLogsWithTableName("one_support_events", tableBuilder)
                        repository.isAttachmentUploadConfirmed.postValue(false)
                        repository.emailMessageResponse.postValue(messageData to ChatCoreBaseResponse(
                            ChatCoreApiStatus.ERROR, data, ChatCoreBaseErrorResponse(null, data.errorCode, null), null
                        ))
                    }
                }
                else -> {
                    // Reached on a failed or short upload, a cancelled scope, a missing upload
                    // job, or a null id or payload. The attachment flag is reset first.
                    repository.isAttachmentUploadConfirmed.postValue(false)

                    // New-bot-flow emails report failure on emailMessageResponse with an empty
                    // error body; all other messages report an internal error on
                    // sendUserMessageError.
                    val isNewBotFlow = (messageText as? EmailMessagesQueueData)?.builderBodyData?.isNewBotFlow == true
                    if (isNewBotFlow) {
                        repository.emailMessageResponse.postValue(messageData to ChatCoreBaseResponse(
                            ChatCoreApiStatus.ERROR, null, ChatCoreBaseErrorResponse(null, null, null), null
                        ))
                    } else {
                        repository.sendUserMessageError.postValue(
                            messageData.messageId to ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(
                                "Internal Error"
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // The exception's string form becomes the posted error message. The failure is logged
            // against the SEND_MESSAGE endpoint whatever the message type was.
            val message = e.toString()
            repository.sendUserMessageError.postValue(messageData.messageId to ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(message))
            trackJumboFailureLogs(e, ChatCoreApiServiceEndPoints.SEND_MESSAGE)
        }
    }
}
