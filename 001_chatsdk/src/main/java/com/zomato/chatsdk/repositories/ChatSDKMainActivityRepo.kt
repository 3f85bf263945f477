/*
 * Acts as the data layer behind the chat screen. It launches network calls on the shared coroutine
 * scope and publishes their progress and results through MutableLiveData holders. It also keeps
 * outgoing messages in failedMessageDao until they are cleared. Fire-and-forget methods post a
 * loading value first, then launch on Dispatchers.IO and post either the response or an internal
 * error response built from the thrown exception. The suspend call... methods return that response
 * or error to the caller instead. Uploads, downloads and generic calls go to helper objects built
 * from the two injected services, message sections are read and changed through messageStore, and
 * pagination and expand/collapse state sit in public mutable fields that callers read between
 * calls.
 * Holds the chat API service and three LiveData channels that report results for individual
 * messages, batches of messages and media URLs. Each nested exception handler is attached to a
 * coroutine's context; when that coroutine fails, it posts an internal-error response to its
 * channel, keyed by the message id or message list it was built with, and reports the throwable.
 * The private suspend helpers wrap single API service calls and return the raw Retrofit response.
 */
package com.zomato.chatsdk.repositories

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.zomato.chatsdk.chatcorekit.network.helpers.ChatAPICallOnTapHelper
import com.zomato.chatsdk.chatcorekit.network.helpers.MediaUploadedData
import com.zomato.chatsdk.chatcorekit.network.request.AudioAttributes
import com.zomato.chatsdk.chatcorekit.network.request.CompleteUploadedFile
import com.zomato.chatsdk.chatcorekit.network.request.IssueMetaData
import com.zomato.chatsdk.chatcorekit.network.request.MediaFile
import com.zomato.chatsdk.chatcorekit.network.request.PDFAttributes
import com.zomato.chatsdk.chatcorekit.network.request.ParentMessageRequest
import com.zomato.chatsdk.chatcorekit.network.request.SendMessageRequest
import com.zomato.chatsdk.chatcorekit.network.request.StartSessionRequest
import com.zomato.chatsdk.chatcorekit.network.request.SupportedActionTypes
import com.zomato.chatsdk.chatcorekit.network.request.SupportedContentTypes
import com.zomato.chatsdk.chatcorekit.network.response.AppConfigResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.CompleteUploadResponse
import com.zomato.chatsdk.chatcorekit.network.response.DeferredAppConfig
import com.zomato.chatsdk.chatcorekit.network.response.GetMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.MediaUrlResponse
import com.zomato.chatsdk.chatcorekit.network.response.MessageBody
import com.zomato.chatsdk.chatcorekit.network.response.MultiMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.SendMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.StartSessionResponse
import com.zomato.chatsdk.chatcorekit.network.response.SubmitCSAT
import com.zomato.chatsdk.chatcorekit.network.response.SubmitCSATResponse
import com.zomato.chatsdk.chatcorekit.network.response.ZiaSubmitResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiService
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatcorekit.utils.deserializeStringifiedClass
import com.zomato.chatsdk.chatsdk.BaseCoroutineRepo
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatsdk.DownloadService
import com.zomato.chatsdk.chatsdk.DynamicNodeApiCallListener
import com.zomato.chatsdk.chatsdk.FailedMessageDao
import com.zomato.chatsdk.chatsdk.MessageSectionManager
import com.zomato.chatsdk.chatsdk.ReceiptExceptionHandler
import com.zomato.chatsdk.chatuikit.chatwindow.MessageSection
import com.zomato.chatsdk.chatuikit.chatwindow.MessageSectionItem
import com.zomato.chatsdk.chatuikit.data.OwnerData
import com.zomato.chatsdk.chatuikit.data.TextBubbleData
import com.zomato.chatsdk.repositories.data.EmailMessagesQueueData
import com.zomato.chatsdk.repositories.data.FailedMessageEntity
import com.zomato.chatsdk.repositories.data.JourneyResponseMessageQueueData
import com.zomato.chatsdk.repositories.data.LocationMessageQueueData
import com.zomato.chatsdk.repositories.data.MediaMessageQueueData
import com.zomato.chatsdk.repositories.data.SendMessageQueueData
import com.zomato.chatsdk.repositories.shared.MediaDownloadHelperImpl
import com.zomato.chatsdk.repositories.shared.MediaUploadHelperImpl
import com.zomato.chatsdk.repositories.shared.GenericApiRepoImpl
import com.zomato.chatsdk.utils.helpers.ExpandCollapseChatWindowData
import com.zomato.chatsdk.utils.helpers.trackJumboFailureLogs
import com.zomato.chatsdk.utils.helpers.trackJumboSuccessLogs
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import com.zomato.ui.atomiclib.data.action.ApiCallActionResponse
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.lib.organisms.snippets.models.SnippetItemListResponse
import com.zomato.ui.lib.snippets.SnippetResponseData
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * chatCoreApiService backs the generic repo and is one of the two upload services, while
 * chatNormalClientService feeds the upload and download helpers. failedMessageDao may be null, in
 * which case every save, delete and lookup of stored messages is skipped by the safe calls below.
 */
class ChatSDKMainActivityRepo(
    messageStoreImpl: MessageSectionManager,
    val chatCoreApiService: ChatCoreApiService,
    chatNormalClientService: ChatCoreApiService,
    val failedMessageDao: FailedMessageDao?
) : BaseCoroutineRepo(), DownloadService {

    private val sharedMediaUploadRepository = MediaUploadHelperImpl(chatCoreApiService, chatNormalClientService)
    /**
     * This helper is public, unlike the other two, so code holding the repo can issue generic
     * calls on chatCoreApiService through it.
     */
    val sharedChatCoreRepository = GenericApiRepoImpl(chatCoreApiService)
    /**
     * Used only by downloadFile, which fulfils the DownloadService contract.
     */
    private val mediaDownloadHelper = MediaDownloadHelperImpl(chatNormalClientService)

    /**
     * All section lookups and changes in deleteFailedMessage, updateInternalMessageId and
     * findMessageSection go through this instance.
     */
    val messageStore: MessageSectionManager = messageStoreImpl

    /**
     * Keyed by the client messageId, so observers can match a loading or final response to the
     * bubble that sent it.
     */
    val sendMessageResult = MutableLiveData<Pair<String?, ChatCoreBaseResponse<SendMessageResponse>?>>()
    /**
     * Pairs the whole batch of bubbles with the single response that covers them, because one
     * request sends them all.
     */
    val multiMessageResult = MutableLiveData<Pair<List<TextBubbleData>?, ChatCoreBaseResponse<MultiMessageResponse>?>>()
    /**
     * Public and never posted to within this class, so whatever fills it does so from outside.
     */
    val ziaSubmitResult = MutableLiveData<Pair<String, ChatCoreBaseResponse<ZiaSubmitResponse>>>()
    val csatResult = MutableLiveData<ChatCoreBaseResponse<SubmitCSATResponse>>()

    /**
     * Holds the most recent send job from sendMultiMessage or sendUserMessageRequest. Each new
     * send overwrites it, and getJob returns it, or null before any send.
     */
    private var job: Job? = null
    /**
     * The Boolean is isFirstRun as passed, or, for polls, whether internalMessageId was null, so
     * observers can tell a fresh load from a page or poll result.
     */
    private val getMessagesResult = MutableLiveData<Pair<Boolean, ChatCoreBaseResponse<GetMessageResponse>>>()
    /**
     * Keyed by internalMessageId, so a refreshed URL can be matched to its message.
     */
    val mediaUrlResult = MutableLiveData<Pair<String, ChatCoreBaseResponse<MediaUrlResponse>>>()
    private val completeUploadResult = MutableLiveData<CompleteUploadResponse?>()
    private val loadingState = MutableLiveData<Boolean>()
    /**
     * The first element says whether older messages remain, and the second is the
     * internalMessageId of the first message in the initial page. Only a first run of
     * updatePaginationState sets it. Example: a first load with hasMore true whose messages[0] has
     * id m9 gives (true, m9).
     */
    var paginationState: Pair<Boolean, String?> = Pair(false, null)
    /**
     * Moved on later loads to the last message's internalMessageId. It keeps its old value when
     * that page is empty or its last id is null.
     */
    var lastInternalMessageId: String? = null
    /**
     * Filled by registerExpandCollapseSnippets, keyed by snippet id or by list position.
     */
    val expandCollapseMap = HashMap<String, ExpandCollapseChatWindowData?>()
    /**
     * Not posted to in this class. DynamicNodeApiCallListener is handed this repo and can reach
     * it.
     */
    val apiCallResult = MutableLiveData<Pair<SendMessageQueueData?, ChatCoreBaseResponse<ApiCallActionResponse>>>()


    /**
     * Copies the journey's additional payload onto its API action and logs the tap to the
     * one_support_events table with ids taken from that payload. It then fires the action through
     * ChatAPICallOnTapHelper with a DynamicNodeApiCallListener. For a message that is not a
     * journey, journeyData is null, so the log fields and the action are null and the URL is
     * empty.
     */
    fun triggerApiCallOnTap(context: Context?, data: SendMessageQueueData) {
        val journeyData = data.messageData as? JourneyResponseMessageQueueData
        val additionalPayloadData = journeyData?.payloadArgs
        // Done before the network call so the action passed to triggerNetworkCall already carries
        // the payload.
        journeyData?.apiCallActionData?.setAdditionalPayload(additionalPayloadData)
        ZChatSDKLogger.trackJumboLogsWithTableName("one_support_events",
            ZChatSDKLogger.getDefaultOneSupportEventsTableBuilder().apply {
                setEventName("DYNAMIC_NODE_API_CALL_ON_TAP_PERFORMED")
                setUrl(journeyData?.apiCallActionData?.getUrl())
                // Each value uses a nullable String cast: a missing key gives null, but a present
                // value of another type would throw ClassCastException.
                setComponentId(additionalPayloadData?.get("component_id_1") as String?)
                setPageId(additionalPayloadData?.get("page_id") as String?)
                setJourneyId(additionalPayloadData?.get("journey_id") as String?)
                setJourneyVariableId(additionalPayloadData?.get("journey_variable_id") as String?)
                setFormData(additionalPayloadData?.get("form_response") as String?)
            },
            journeyData?.apiCallActionData?.getUrl() ?: ""
        )
        val listener = DynamicNodeApiCallListener(this, data, additionalPayloadData, journeyData)
        // The first argument is the literal CHAT, and context may be null here.
        ChatAPICallOnTapHelper.triggerNetworkCall("CHAT", journeyData?.apiCallActionData, activityContext = context, apiCallResultListener = listener)
    }

    /**
     * Turns each queued media message into a CompleteUploadedFile, joining it to its upload result
     * by key. A message with no key, or with a content type string not found in
     * SupportedContentTypes, is dropped. The output can therefore be shorter than mediaMessages,
     * and only its order, not its indices, follows the input.
     */
    fun buildCompleteUploadedFiles(
            mediaUploads: List<MediaUploadedData>,
            conversationId: String,
            mediaMessages: List<MediaMessageQueueData>,
            userId: String,
            parentMessageId: String?,
            groupId: Int?
    ): ArrayList<CompleteUploadedFile> {
        return ArrayList<CompleteUploadedFile>().apply {
            mediaMessages.forEachIndexed { index, data ->
                val metaData = data.metadata
                val mediaKey = data.key
                // Maps the message's content type string to its code by matching
                // SupportedContentTypes.value. An unknown string yields null, and that message is
                // skipped.
                val contentType = SupportedContentTypes.values().find { it.value == data.contentType }?.code
                if (mediaKey != null && contentType != null) {

                    // Width and height default to 0 without metadata. A key with no matching
                    // upload gets an empty uploadId and an empty parts list instead of failing.
                    val file = CompleteUploadedFile(
                        conversationId,
                        userId,
                        mediaKey,
                        data.caption,
                        metaData?.width ?: 0,
                        metaData?.height ?: 0,
                        mediaUploads.find { it.key == mediaKey }?.uploadId ?: "",
                        mediaUploads.find { it.key == mediaKey }?.uploadedParts
                                ?: ArrayList(),
                        contentType,
                        if(listOf(
                            SupportedContentTypes.IMAGE.code,
                            SupportedContentTypes.VIDEO.code,
                            SupportedContentTypes.PDF.code,
                            SupportedContentTypes.CSV.code,
                                SupportedContentTypes.SPREADSHEET.code,
                                SupportedContentTypes.WORD_DOCUMENT.code,
                                SupportedContentTypes.PRESENTATION.code,
                            SupportedContentTypes.TEXT.code,
                            SupportedContentTypes.DOCUMENT.code
                        ).contains(contentType)) data.metadata else null,
                        parentMessageId?.let { ParentMessageRequest(it) },
                        if (contentType == SupportedContentTypes.AUDIO.code) {
                            AudioAttributes(metaData?.duration)
                        } else null,
                        if (contentType == SupportedContentTypes.VIDEO.code) {
                            AudioAttributes(metaData?.duration)
                        } else null,
                        if (contentType == SupportedContentTypes.PDF.code) {
                            PDFAttributes(metaData?.display_name)
                        } else null,
                        metaData?.display_name,
                        groupId
                    )
                    add(file)
                }

            }
        }
    }

    fun getSendMessageLiveData(): MutableLiveData<Pair<String?, ChatCoreBaseResponse<SendMessageResponse>?>> {
        return sendMessageResult
    }

    /**
     * Returns false, with no request and no post, when the message has no messageId or is not a
     * location message. Otherwise it sends the message and posts the response under its messageId.
     * Exceptions escape to the launching coroutine's handler, which posts an internal error for
     * the same id.
     */
    private suspend fun sendLocationMessage(conversionId: String, data: SendMessageQueueData): Boolean {
        val locationData = data.messageData as? LocationMessageQueueData
        val messageId = data.messageId ?: return false
        locationData ?: return false

        val response = callWithRetryAndRefresh {  requestLocationMessage(conversionId, locationData, messageId, data) }
        response.trackJumboSuccessLogs()
        sendMessageResult.postValue(Pair(data.messageId, response))
        return true
    }

    /**
     * Deletes every file in the temp media directory except those still named by the mediaUri of a
     * stored failed media or email message, so those messages can still be retried with their
     * file. It returns early when the directory or its listing is null.
     */
    private suspend fun deleteExpiredMedia() {
        val list = ChatMediaUtils.getTempDirectory()?.listFiles()?.toMutableList() ?: return
        val failedList = failedMessageDao?.getFailedMessagesByType(
            listOf(
                "media_message",
                "email_message"
            )
        )

        // Keep files that still belong to a failed media or email message
        for (file in list) {
            val path = file.path
            if (failedList?.any { it ->
                    val mediaUris = if (it.messageType == "email_message") {
                        it.message.deserializeStringifiedClass(EmailMessagesQueueData::class.java)?.emailMessages?.map { email -> email.mediaUri }
                    } else {
                        listOf(it.message.deserializeStringifiedClass(MediaMessageQueueData::class.java)?.mediaUri)
                    }
                    mediaUris.orEmpty().any { mediaUri -> mediaUri != null && Uri.parse(mediaUri).path == Uri.parse(path).path }
                } == true) {
                continue
            }

            file.delete()
        }
    }

    /**
     * On a first run it rebuilds paginationState from hasMore and the first message. On later runs
     * it only moves lastInternalMessageId to the last message of the page.
     */
    private fun updatePaginationState(response: ChatCoreBaseResponse<GetMessageResponse>, isFirstRun: Boolean) {
        if (isFirstRun) {
            paginationState = if (response.data?.hasMore==true) {
                // getSafely(0) gives null on an empty list, so hasMore with no messages yields
                // (true, null). A first item that is not a MessageBody also yields a null id.
                val lastMessage = response.data?.messages?.getSafely(0) as? MessageBody
                Pair(true, lastMessage?.internalMessageId)
            } else {
                Pair(false, null)
            }
        } else {
            lastInternalMessageId = response.data?.messages?.lastOrNull()?.internalMessageId ?: lastInternalMessageId
        }
    }

    fun getJob(): Job? {
        return job
    }


    fun getCompleteUploadLiveData(): MutableLiveData<CompleteUploadResponse?> {
        return completeUploadResult
    }

    /**
     * Appends tappedSnippet to the caller's own list, so the list passed in changes and the
     * snippet is sent last. Each bubble becomes a SendMessageRequest with empty text when its text
     * is null, and a parent reference only when it replies to a message that has an
     * internalMessageId.
     */
    fun sendMultiMessage(
        messages: MutableList<TextBubbleData>,
        conversationId: String,
        tappedSnippet: TextBubbleData?
    ) {
        tappedSnippet?.let { messages.add(it) }
        val requests = messages.map { message ->
            val text = message.text.text ?: ""
            val messageId = message.messageId
            val parentMessage = message.replyData?.internalMessageId?.let {
                ParentMessageRequest(it)
            }
            SendMessageRequest(
                conversationId,
                text,
                messageId,
                parentMessage
            )
        }

        // Posted before launching, so every bubble in the batch shows as loading at once.
        multiMessageResult.postValue(Pair(messages, ChatCoreBaseResponse.loading()))

        // The handler only sees failures the try block does not catch. Both paths post an internal
        // error paired with the same messages list, and the launched job is stored in job.
        scope.launch(CoroutineExceptionHandler { _, throwable ->
            multiMessageResult.postValue(Pair(messages, ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(throwable.toString())))
        } + Dispatchers.IO) {
            try {
                val response = callWithRetryAndRefresh { requestMultiMessage(conversationId, requests) }
                response.trackJumboSuccessLogs()
                multiMessageResult.postValue(Pair(messages, response))

                // delete failed message
                if (response.data?.success == true) {
                    // On success, each returned messageId is removed from stored failed messages
                    // without touching the UI sections. Null ids are ignored by
                    // deleteFailedMessage.
                    response.data?.messages?.forEach { deleteFailedMessage(it.messageId, false) }
                }
            } catch (e: Exception) {
                multiMessageResult.postValue(Pair(messages, ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(e.toString())))
                e.trackJumboFailureLogs(ChatCoreApiServiceEndPoints.SEND_MESSAGES)
            }
        }.also { job = it }
    }

    /**
     * Sets sendMessageResult.value directly, so it must be called on the main thread. It stores
     * the message as failed, then dispatches the send on Dispatchers.IO.
     */
    fun sendUserMessageRequest(
        context: Context?,
        conversationId: String,
        sendMessageQueueData: SendMessageQueueData
    ) {
        sendMessageResult.value = Pair(first = sendMessageQueueData.messageId, second = ChatCoreBaseResponse.loading())

        val clientId = ChatCoreResourceUtils.getClientId()
        val userId = ChatCoreResourceUtils.getUserId()
        val userImage = ChatCoreResourceUtils.getChatCoreInitInterface()?.getUserPhotoURL()
        // With the chat_v2 template the sender name comes from the SDK init interface; otherwise
        // it comes from the message's own client data.
        val userName = if (ChatSdkSettings.chatWindowConfig?.templateType == "chat_v2") {
            ChatCoreResourceUtils.getChatCoreInitInterface()?.getUserName()
        } else {
            sendMessageQueueData.sendingMessageClientData?.ownerName
        }

        // The message is stored before it is sent, so it is still in failedMessageDao if the send
        // never completes. Removal happens only through deleteFailedMessage.
        saveFailedMessage(
            sendMessageQueueData,
            clientId,
            conversationId,
            userId,
            userImage,
            userName
        )


        job = scope.launch(CoroutineExceptionHandler { _, throwable ->
            sendMessageResult.postValue(Pair(sendMessageQueueData.messageId, ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(throwable.toString())))
        } + Dispatchers.IO) {
            // Only location and journey message types trigger work in this job. The journey branch
            // runs triggerApiCallOnTap on the IO coroutine.
            when (sendMessageQueueData.messageData) {
                is LocationMessageQueueData -> sendLocationMessage(conversationId, sendMessageQueueData)
                is JourneyResponseMessageQueueData -> triggerApiCallOnTap(context, sendMessageQueueData)
            }
        }
    }

    /**
     * Sets the loading value directly, so it must run on the main thread. It then fetches a fresh
     * URL and posts the response or an internal error, both keyed by internalMessageId.
     */
    fun refreshMediaUrlForMessageId(conversationId: String, internalMessageId: String) {
        mediaUrlResult.value = Pair(first = internalMessageId, second = ChatCoreBaseResponse.loading())
        scope.launch(CoroutineExceptionHandler { _, throwable ->
            mediaUrlResult.postValue(Pair(first = internalMessageId, second = ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(throwable.toString())))
        } + Dispatchers.IO) {
            try {
                val response = callWithRetryAndRefresh { requestMediaUrl(conversationId, internalMessageId) }
                response.trackJumboSuccessLogs()
                mediaUrlResult.postValue(Pair(first = internalMessageId, second = response))
            } catch (e: Exception) {
                mediaUrlResult.postValue(Pair(first = internalMessageId, second = ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(e.toString())))
                e.trackJumboFailureLogs(ChatCoreApiServiceEndPoints.GET_MEDIA_URL)
            }
        }
    }

    /**
     * Saves the outgoing message to the failed message store in the background.
     */
    fun saveFailedMessage(
        sendMessageQueueData: SendMessageQueueData,
        clientId: Int,
        conversationId: String,
        userId: String,
        userImage: String?,
        userName: String?
    ) {
        // Returns immediately, and the insert runs in its own IO coroutine. It is therefore not
        // ordered against other coroutines, such as a later deleteFailedMessage.
        scope.launch(Dispatchers.IO) {
            SaveFailedMessageWork(
                sendMessageQueueData,
                this@ChatSDKMainActivityRepo,
                clientId,
                conversationId,
                userId,
                userImage,
                userName
            )()
        }
    }

    /**
     * Null ids are ignored. The stored copy is removed in the background, while the UI update runs
     * at once on the calling thread. The first section whose delete(messageId) returns true loses
     * the item, and a section left empty is removed from messageStore.sections.
     */
    fun deleteFailedMessage(messageId: String?, updateUi: Boolean) {
        messageId ?: return

        scope.launch(Dispatchers.IO) {
            failedMessageDao?.deleteByMessageId(messageId = messageId)
        }

        if (updateUi) {
            // firstOrNull stops at the first section that reports a deletion, so later sections
            // are not searched. If no section reports one, the method returns.
            val section = messageStore.sections.firstOrNull { it.delete(messageId) } ?: return
            if (section.isSectionEmpty()) {
                messageStore.sections.remove(section)
            }
        }
    }

    /**
     * Old rows are deleted first, so deleteExpiredMedia, which runs after them in the same
     * coroutine, keeps only files still referenced by the remaining failed messages.
     */
    fun deleteExpiredFailedMessage(dateBefore: Long) {
        scope.launch(Dispatchers.IO) {
            failedMessageDao?.deleteOlderThan(dateBefore)
            deleteExpiredMedia()
        }
    }

    fun submitFeedback(
        submitCSATResponse: SubmitCSAT
    ) {
        // Set directly, so it must be called on the main thread, before the submit runs on IO and
        // posts its response or an internal error.
        csatResult.value = ChatCoreBaseResponse.loading()
        scope.launch(CoroutineExceptionHandler { _, throwable ->
            csatResult.postValue(ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(throwable.toString()))
        } + Dispatchers.IO) {
            try {
                val response = callWithRetryAndRefresh { requestSubmitFeedback(submitCSAT = submitCSATResponse) }
                response.trackJumboSuccessLogs()
                csatResult.postValue(response)
            } catch (e: Exception) {
                csatResult.postValue(ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(e.toString()))
                e.trackJumboFailureLogs(ChatCoreApiServiceEndPoints.USER_SUBMIT_CSAT)
            }
        }
    }

    /**
     * Registers only list-type snippets that have a collapsedCount. The key is the snippet id, or
     * its list position when the id is null. Example: a snippet with a null id at index 2 is
     * stored under 2, and a later snippet with the same key replaces the earlier entry.
     */
    fun registerExpandCollapseSnippets(list: List<SnippetResponseData?>?, ownerData: OwnerData) {
        list?.toMutableList()?.forEachIndexed { index, data ->
            if (
                data?.snippetData is SnippetItemListResponse &&
                data.layoutData?.collapsedCount != null
            ) {
                val key = data.id?: index.toString()
                // Index strings are never empty, so only a non-null empty id reaches this check,
                // and such a snippet is skipped.
                if (key.isNotEmpty()) {
                    expandCollapseMap[key] = ExpandCollapseChatWindowData(ownerData, data)
                }
            }
        }
    }

    fun updateInternalMessageId(messageId: String, internalMessageId: String) {
        messageStore.assignInternalMessageId(messageId, internalMessageId)
    }

    fun findMessageSection(messageSectionItem: MessageSectionItem): MessageSection? {
        // Despite the name, this calls addMessage, so each call inserts the item into messageStore
        // and returns the section addMessage reports.
        return messageStore.addMessage(messageSectionItem)
    }

    override suspend fun downloadFile(internalMessageId: String): ChatCoreBaseResponse<ResponseBody> {
        return mediaDownloadHelper.downloadFile(internalMessageId)
    }

    suspend fun uploadMediaFiles(
        parent: Job,
        scope: CoroutineScope,
        listener: List<MediaFile>
    ): List<MediaUploadedData>? {
        // parent and scope are passed through unchanged to the upload helper, whose list of upload
        // results may be null.
        return sharedMediaUploadRepository.uploadMediaFile(parent, scope, listener)
    }
    /*api calling functions*/

    suspend fun callGetPubSubConfig(): ChatCoreBaseResponse<*> {
        // Like the other call... methods, it catches any Exception, logs it with its endpoint name
        // and returns an internal error response, so callers branch on the returned status instead
        // of catching.
        return try {
            val response = callWithRetryAndRefresh { requestPubSubConfig() }
            response.trackJumboSuccessLogs()
            response
        } catch (e: Exception) {
            e.trackJumboFailureLogs(ChatCoreApiServiceEndPoints.GET_PUB_SUB_CONFIG)
            ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter<Any>(e.toString())
        }
    }

    suspend fun callGetFeedbackPageConfig(): ChatCoreBaseResponse<*> {
        return try {
            val response = callWithRetryAndRefresh { requestFeedbackPageConfig() }
            response.trackJumboSuccessLogs()
            response
        } catch (e: Exception) {
            // Failures of this call are logged under the DEFERRED_APP_CONFIG endpoint.
            e.trackJumboFailureLogs(ChatCoreApiServiceEndPoints.DEFERRED_APP_CONFIG)
            ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter<Any>(e.toString())
        }
    }

    suspend fun callGetOrCreateIssue(
        conversationId: String?,
        issueMetaData: IssueMetaData?,
        supportedActionTypes: SupportedActionTypes?,
    ): ChatCoreBaseResponse<StartSessionResponse> {
        return try {
            // supportedActionTypes is null for a plain lookup and create to ask for creation, as
            // getSessionFromGetOrCreateIssue does on its second call.
            val response = callWithRetryAndRefresh { requestGetOrCreateIssue(conversationId, issueMetaData, supportedActionTypes) }
            response.trackJumboSuccessLogs()
            response
        } catch (e: Exception) {
            e.trackJumboFailureLogs(ChatCoreApiServiceEndPoints.GET_CREATE_SESSION)
            ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(e.toString())
        }
    }

    // Creates the issue when the lookup succeeds but returns no session
    suspend fun getSessionFromGetOrCreateIssue(
        conversationId: String?,
        issueId: String?,
    ): ChatCoreBaseResponse<StartSessionResponse> {
        // A failed first call is returned as is, with no create attempt, so at most two requests
        // are made. The create call's result, success or error, is returned unchanged.
        val stubResponse = callGetOrCreateIssue(conversationId, IssueMetaData(issueId), null)
        val response = stubResponse.data as? StartSessionResponse
        return if (stubResponse.status == ChatCoreApiStatus.SUCCESS && response?.session == null) {
            callGetOrCreateIssue(
                conversationId,
                IssueMetaData(issueId),
                SupportedActionTypes.create
            )
        } else {
            stubResponse
        }
    }

    fun sendEventsToServer(
        conversationId: String,
        conversationEventMap: HashMap<String, Any?>
    ) {
        // The events are nested under their conversationId in the map passed to sendEventsRequest.
        val conversationIdWithJourneys: HashMap<String, HashMap<String, Any?>> =
            hashMapOf(conversationId to conversationEventMap)
        // Sent on IO with no LiveData post or return value; failures go to
        // ReceiptExceptionHandler.
        scope.launch(ReceiptExceptionHandler(CoroutineExceptionHandler.Key) + Dispatchers.IO) {
            sendEventsRequest(conversationIdWithJourneys)
        }
    }

    suspend fun getPayloadTokenForExternalClient(payloadPostBody: HashMap<String, String>?): ChatCoreBaseResponse<*> {
        return try {
            // A null payloadPostBody is passed through to the request unchanged.
            val response = callWithRetryAndRefresh { requestPayloadToken(payloadPostBody) }
            response.trackJumboSuccessLogs()
            response
        } catch (e: Exception) {
            e.trackJumboFailureLogs(ChatCoreApiServiceEndPoints.GET_PAYLOAD_TOKEN)
            ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter<Any>(e.toString())
        }
    }

    suspend fun callGetAppConfig(): ChatCoreBaseResponse<*> {
        return try {
            val response = callWithRetryAndRefresh { requestAppConfig() }
            response.trackJumboSuccessLogs()
            response
        } catch (e: Exception) {
            e.trackJumboFailureLogs(ChatCoreApiServiceEndPoints.GET_APP_CONFIG)
            ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter<Any>(e.toString())
        }
    }

    suspend fun callGetUserDetails(): ChatCoreBaseResponse<*> {
        return try {
            val response = callWithRetryAndRefresh { requestUserDetails() }
            response.trackJumboSuccessLogs()
            response
        } catch (e: Exception) {
            e.trackJumboFailureLogs(ChatCoreApiServiceEndPoints.GET_USER_DETAILS)
            ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter<Any>(e.toString())
        }
    }

    suspend fun callGetMessages(
        count: Int,
        conversationId: String,
        internalMessageId: String?,
        isFirstRun: Boolean
    ): ChatCoreBaseResponse<GetMessageResponse> {
        // Uses postValue throughout, so it may run on any thread. Pagination is updated only on
        // success, and the same response is both posted, paired with isFirstRun, and returned.
        getMessagesResult.postValue(Pair(isFirstRun, ChatCoreBaseResponse.loading()))
        return try {
            val response = callWithRetryAndRefresh { requestMessages(
                count,
                conversationId,
                internalMessageId,
                isFirstRun
            ) }
            response.trackJumboSuccessLogs()
            getMessagesResult.postValue(Pair(isFirstRun, response))
            updatePaginationState(response, isFirstRun)
            response
        } catch (e: Exception) {
            val response: ChatCoreBaseResponse<GetMessageResponse> = ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(e.toString())
            getMessagesResult.postValue(Pair(isFirstRun, response))
            e.trackJumboFailureLogs(ChatCoreApiServiceEndPoints.GET_USER_MESSAGE)
            response
        }
    }

    suspend fun callGetPollMessages(
        count: Int,
        conversationId: String,
        internalMessageId: String?,
        isFirstRun: Boolean
    ): ChatCoreBaseResponse<GetMessageResponse> {
        // Unlike callGetMessages, the flag posted with the result and used for pagination is
        // whether internalMessageId is null, while isFirstRun is only forwarded to the request.
        // Loading and error posts always carry false. Example: a poll with a null
        // internalMessageId posts (true, response) and rebuilds paginationState.
        getMessagesResult.postValue(Pair(false, ChatCoreBaseResponse.loading()))
        return try {
            val response = callWithRetryAndRefresh { requestPollMessages(
                count,
                conversationId,
                internalMessageId,
                isFirstRun
            ) }
            response.trackJumboSuccessLogs()
            getMessagesResult.postValue(Pair(internalMessageId == null, response))
            updatePaginationState(response, internalMessageId == null)
            response
        } catch (e: Exception) {
            val response: ChatCoreBaseResponse<GetMessageResponse> =
                ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(e.toString())
            getMessagesResult.postValue(Pair(false, response))
            e.trackJumboFailureLogs(ChatCoreApiServiceEndPoints.GET_USER_POLL_MESSAGE)
            response
        }
    }


    /**
     * Passing the CoroutineExceptionHandler key to the base class lets coroutines launched with
     * this element in their context find it and send it their uncaught exceptions.
     */
    class MessageExceptionHandler(private val repo : ChatSDKMainActivityRepo, private val data: SendMessageQueueData)
        : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler
    {
        override fun handleException(context: CoroutineContext, exception: Throwable)
        {
            // postValue can be called from a background thread, and the value is delivered to
            // observers on the main thread. The exception's toString text becomes the error
            // message.
            repo.sendMessageResult.postValue(Pair(data.messageId, ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(exception.toString())))
            trackTopLevelCoroutineException(exception, genericIdentifier = "send_message_flow")
        }
    }


    class MultiMessageExceptionHandler(private val repo: ChatSDKMainActivityRepo, private val messages: List<TextBubbleData>)
        : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler
    {
        override fun handleException(context: CoroutineContext, exception: Throwable)
        {
            // The whole list is posted, so an observer gets one failure that covers every message
            // in the batch.
            repo.multiMessageResult.postValue(Pair(messages, ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(exception.toString())))
            trackTopLevelCoroutineException(exception, genericIdentifier = "send_multi_failed_message_flow")
        }
    }


    class MediaUrlExceptionHandler(private val repo: ChatSDKMainActivityRepo, private val messageId: String)
        : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler
    {
        override fun handleException(context: CoroutineContext, exception: Throwable)
        {
            repo.mediaUrlResult.postValue(Pair(messageId, ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter(exception.toString())))
            // The endpoint is reported in place of a flow name
            trackTopLevelCoroutineException(exception, ChatCoreApiServiceEndPoints.GET_MEDIA_URL)
        }
    }


    private suspend fun requestAppConfig(): Response<AppConfigResponse> {
        return chatCoreApiService.getAppConfig()
    }

    private suspend fun requestFeedbackPageConfig(): Response<DeferredAppConfig> {
        return chatCoreApiService.getDeferredAppConfig()
    }

    private suspend fun requestMessages(
        pageSize: Int,
        conversationId: String,
        before: String?,
        hasServerSideCursor: Boolean
    ): Response<GetMessageResponse> {
        // Redirection is always allowed here, while the poll request lets the caller decide. The
        // conversation goes in the request headers, and the page ends before the given message.
        return chatCoreApiService.getUserMessagesRequest(
            page = pageSize,
            hasServerSideCursor = hasServerSideCursor,
            before = before,
            after = null,
            denyRedirection = false
        )
    }

    private suspend fun requestPollMessages(
        page: Int,
        conversationId: String,
        afterMessageId: String?,
        denyRedirection: Boolean
    ): Response<GetMessageResponse> {
        // The conversation goes in the request headers. A null afterMessageId sends
        // hasServerSideCursor true, so the server resumes from its own cursor.
        return chatCoreApiService.getUserMessagesRequest(
            url = ChatCoreApiServiceEndPoints.GET_USER_POLL_MESSAGE,
            page = page,
            hasServerSideCursor = afterMessageId == null,
            before = null,
            after = afterMessageId,
            denyRedirection = denyRedirection
        )
    }

    private suspend fun requestGetOrCreateIssue(
        issue_id: String?,
        metaData: IssueMetaData? = null,
        supportedActionTypes: SupportedActionTypes? = null,
    ): Response<StartSessionResponse> {
        // metaData and supportedActionTypes default to null and go into the request unchanged, so
        // a caller may pass just the issue id.
        val requestBody = StartSessionRequest(issue_id, metaData, supportedActionTypes)
        return chatCoreApiService.getOrStartSessionRequest(request = requestBody)
    }

    /*
     * The remaining raw requests are the callable wrappers of this package, reached under the
     * names the call... and send... methods above use.
     */
    private suspend fun requestPubSubConfig() = CallGetPubSubConfigResponse(this)()

    private suspend fun requestUserDetails() = CallGetUserDetailsResponse(this)()

    private suspend fun requestPayloadToken(payloadPostBody: HashMap<String, String>?) =
        GetPayloadTokenResponse(this, payloadPostBody)()

    private suspend fun requestMediaUrl(conversationId: String, internalMessageId: String) =
        RefreshMediaUrlResponse(this, internalMessageId, conversationId)()

    private suspend fun requestLocationMessage(
        conversationId: String,
        locationData: LocationMessageQueueData,
        messageId: String,
        data: SendMessageQueueData
    ) = sendLocationMessageResponse(this, conversationId, locationData, messageId, data)

    private suspend fun requestMultiMessage(conversationId: String, requests: List<SendMessageRequest>) =
        sendMultiMessageResponse(this, conversationId, ArrayList<Any>(requests))

    private suspend fun requestSubmitFeedback(submitCSAT: SubmitCSAT) = submitFeedbackRequest(body = submitCSAT)

    private suspend fun CoroutineScope.sendEventsRequest(events: HashMap<String, HashMap<String, Any?>>) =
        sendEventsToServerBlock(this@ChatSDKMainActivityRepo, events)
}
