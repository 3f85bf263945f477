/*
 * The chat screen's view model. It owns the screen's repository, data mapper and error banner
 * manager, runs the startup flow (StartUpFlow and the *Job steps of this package) and every later
 * message fetch (older pages, polling, catch-up after a reconnection) through the repository, and
 * turns the fetched messages into the lists the chat window shows. Outgoing messages of every kind
 * (text, bot answers, images, videos, files, audio, location, journey responses) are first shown as
 * local bubbles mapped from a local MessageBody, kept in the failed-message store until the server
 * accepts them, and sent through the repository's send functions, whose results the fragment
 * observes. Sessions, the media selection, switch-participant data, read receipts and the MQTT
 * subscription state also live here.
 * A download view model that refreshes a message's media URL using the conversation id from its
 * init data.
 */
package com.zomato.chatsdk.viewmodels

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.linkedin.android.litr.MediaTransformer
import com.zomato.chatsdk.activities.AudioInputBottomSheetChatSDKFragment
import com.zomato.chatsdk.chatcorekit.init.ChatSdkUserAuthData
import com.zomato.chatsdk.chatcorekit.network.request.BotAnswerBluePrint
import com.zomato.chatsdk.chatcorekit.network.request.MediaFile
import com.zomato.chatsdk.chatcorekit.network.request.OptionsItemSelectionV2
import com.zomato.chatsdk.chatcorekit.network.request.ZiaStepperRequestActionContent
import com.zomato.chatsdk.chatuikit.data.ZiaStepperInteractiveType
import com.zomato.ui.lib.organisms.snippets.radiobutton.type8.RadioButtonDataType8
import com.zomato.chatsdk.chatcorekit.network.request.SupportedContentTypes
import com.zomato.chatsdk.chatcorekit.network.request.ZiaSubmitQuestionMessage
import com.zomato.chatsdk.chatcorekit.network.request.ZiaSubmitRequest
import com.zomato.chatsdk.chatcorekit.network.response.AppConfigResponse
import com.zomato.chatsdk.chatcorekit.network.response.AppConfigs
import com.zomato.chatsdk.chatcorekit.network.response.AudioMessageData
import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatSessionPubSubChannel
import com.zomato.chatsdk.chatcorekit.network.response.ChatSnippetResponseData
import com.zomato.chatsdk.chatcorekit.network.response.CompleteUploadResponse
import com.zomato.chatsdk.chatcorekit.network.response.ConversationResponse
import com.zomato.chatsdk.chatcorekit.network.response.CreateIssueStatusType
import com.zomato.chatsdk.chatcorekit.network.response.CustomReplyBoxData
import com.zomato.chatsdk.chatcorekit.network.response.DisableSendMessageBannerData
import com.zomato.chatsdk.chatcorekit.network.response.DocumentMessageData
import com.zomato.chatsdk.chatcorekit.network.response.DynamicNodeContent
import com.zomato.chatsdk.chatcorekit.network.response.DynamicRequestResponse
import com.zomato.chatsdk.chatcorekit.network.response.EmailMessageData
import com.zomato.chatsdk.chatcorekit.network.response.GetMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.ImageMessageData
import com.zomato.chatsdk.chatcorekit.network.response.LocationMessageData
import com.zomato.chatsdk.chatcorekit.network.response.MediaAttributes
import com.zomato.chatsdk.chatcorekit.network.response.MessageBody
import com.zomato.chatsdk.chatcorekit.network.response.MultiMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.PayloadTokenData
import com.zomato.chatsdk.chatcorekit.network.response.PubSubConfigResponse
import com.zomato.chatsdk.chatcorekit.network.response.RequestActionContent
import com.zomato.chatsdk.chatcorekit.network.response.SendMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.StartSessionResponse
import com.zomato.chatsdk.chatcorekit.network.response.StatusBarConfig
import com.zomato.chatsdk.chatcorekit.network.response.TextMessageData
import com.zomato.chatsdk.chatcorekit.network.response.UserDetailsResponse
import com.zomato.chatsdk.chatcorekit.network.response.VideoMessageData
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiService
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.chatcorekit.polling.GetMessagePoller
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatsdk.ChatColorProvider
import com.zomato.chatsdk.chatsdk.ChatDataMapper
import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatsdk.ChatMessageOrigin
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.ErrorStateBannerManager
import com.zomato.chatsdk.chatsdk.MediaProcessListener
import com.zomato.chatsdk.chatsdk.MessageSectionManager
import com.zomato.chatsdk.chatsdk.VideoCompressionQueue
import com.zomato.chatsdk.chatuikit.chatwindow.MessageSectionItem
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseLocalMediaData
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.data.TextBubbleData
import com.zomato.chatsdk.chatuikit.data.VideoCompressionData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.ZiaChildVisibility
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildData
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.molecules.data.InputSnippetType
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.ChatSDKMainActivityRepo
import com.zomato.chatsdk.repositories.ZiaSubmitRequestWork
import com.zomato.chatsdk.repositories.completeUploadRequest
import com.zomato.chatsdk.repositories.data.ActionOrigin
import com.zomato.chatsdk.repositories.data.ChatSDKMainActivityInitData
import com.zomato.chatsdk.repositories.data.DocumentSelectData
import com.zomato.chatsdk.repositories.data.EmailMessageQueueData
import com.zomato.chatsdk.repositories.data.EmailMessagesQueueData
import com.zomato.chatsdk.repositories.data.JourneyResponseMessageQueueData
import com.zomato.chatsdk.repositories.data.LocationMessageQueueData
import com.zomato.chatsdk.repositories.data.MediaMessageQueueData
import com.zomato.chatsdk.repositories.data.RequestAction
import com.zomato.chatsdk.repositories.data.SendLocationData
import com.zomato.chatsdk.repositories.data.SendMessageData
import com.zomato.chatsdk.repositories.data.SendMessageQueueData
import com.zomato.chatsdk.repositories.data.SendingMessageClientData
import com.zomato.chatsdk.repositories.data.TextMessageQueueData
import com.zomato.chatsdk.repositories.data.ZiaMessageQueueData
import com.zomato.chatsdk.repositories.db.MessagesDB
import com.zomato.chatsdk.repositories.sendMultimediaMessage
import com.zomato.chatsdk.repositories.sendUserMessageResponse
import com.zomato.chatsdk.utils.helpers.MqttAuthData
import com.zomato.chatsdk.utils.helpers.MqttTopicConfig
import com.zomato.chatsdk.utils.helpers.parseMqttConfig
import com.zomato.chatsdk.utils.helpers.trackJumboFailureLogs
import com.zomato.chatsdk.utils.helpers.trackJumboSuccessLogs
import com.zomato.commons.network.retrofit.RetrofitHelper
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.action.ApiCallActionData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * subscriber is the chat window fragment, which receives the MQTT messages of the topics this view
 * model subscribes. initData is filled by initialize and kept current by session switches.
 */
class ChatSDKMainActivityVM(
    val repo: ChatSDKMainActivityRepo,
    val initData: ChatSDKMainActivityInitData?,
    val subscriber: MqttSubscriber,
    val application: Application
) : DownloadVMImpl(repo), CoroutineScope, GetMessagePoller.MessagePollingSource, MediaProcessListener {

    /**
     * Where the current MQTT subscription was started from, recorded before each subscription.
     */
    enum class MqttSubscriptionSource {
        MESSAGES_CALL,
        RECONNECTION
    }

    /**
     * Builds the repository with the "CHAT" network services and the failed-message database, and
     * starts the view model for the given conversation, which may be null for a new one.
     */
    class ChatViewModelFactory(
        private val application: Application,
        private val subscriber: MqttSubscriber,
        private val conversation: ConversationResponse?
    ) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val repo = ChatSDKMainActivityRepo(
                MessageSectionManager(MESSAGES_PAGE_SIZE),
                RetrofitHelper.createRetrofitService(ChatCoreApiService::class.java, "CHAT"),
                RetrofitHelper.createThirdPartyClientService("CHAT", ChatCoreApiService::class.java),
                MessagesDB.getInstance(application).getFailedMessageDao()
            )
            val initData = ChatSDKMainActivityInitData(conversationId = conversation?.conversationId)
            return ChatSDKMainActivityVM(repo, initData, subscriber, application) as T
        }
    }

    /**
     * One outgoing media message waiting for its videos to be processed or its files to be sent.
     */
    private class PendingMediaMessage(
        val queueData: SendMessageQueueData,
        val mediaMessages: MutableList<MediaMessageQueueData>,
        val text: String?,
        val replyInternalMessageId: String?,
        val parentMessageId: String?
    )

    override val coroutineContext: CoroutineContext
        get() = viewModelScope.coroutineContext

    /**
     * Shares the repository's message store, so mapped items and the chat list stay in one place.
     */
    val chatDataMapper = ChatDataMapper(repo)

    /**
     * Banners over the input, keyed by priority: 50 failed or blocked sends, 100 connectivity, 200
     * MQTT reconnection, 400 failed request actions, 500 failed bot answers.
     */
    val bannerManager = ErrorStateBannerManager()

    /**
     * Logged with the chat window's load events.
     */
    val debugInfo = HashMap<String, String>()

    // Startup and loading state
    val isChatLoaded = MutableLiveData<Boolean>()
    val isProcessing = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<Int>()
    val appConfigState = MutableLiveData<AppConfigs?>()
    val paginationInProgress = MutableLiveData<Boolean>()
    val userMessageLiveData = MutableLiveData<ChatCoreBaseResponse<GetMessageResponse>>()

    /**
     * The whole chat list with the number of messages just added to it.
     */
    val pairState = MutableLiveData<Pair<Int, ArrayList<UniversalRvData>>>()

    /**
     * Items to append at the bottom, with whether the user sent them.
     */
    val pairStateTwo = MutableLiveData<Pair<Boolean, ArrayList<UniversalRvData>>>()

    /**
     * A processed video: the message id and its new metadata.
     */
    val uploadPairState = MutableLiveData<Pair<String, MediaMetaData?>>()

    /**
     * True asks for the connectivity banner: a fetch failed for want of a network.
     */
    val flagState = MutableLiveData<Boolean>()

    /**
     * Actions that came with the conversation config.
     */
    val listState = MutableLiveData<List<ChatBaseAction>>()
    val requestActionLiveData = MutableLiveData<RequestAction>()

    /**
     * Click actions of tapped form items that submit nothing, for the window to run.
     */
    val actionItemsLiveData = MutableLiveData<List<ActionItemData>>()
    val restartIssueResult = MutableLiveData<ChatCoreBaseResponse<StartSessionResponse>>()
    val handlerQuickReplyGestureEvent = MutableLiveData<Pair<String, ZiaChildVisibility>>()

    // Session and input state
    val sessionLiveData = MutableLiveData<ChatSessionPubSubChannel>()

    /**
     * True when the session asks for a status bar other than the dark one.
     */
    val lightStatusBarsLD = MutableLiveData<Boolean>()
    val customReplyBoxData = MutableLiveData<CustomReplyBoxData?>()

    /**
     * The input snippet the window is asked to use; the fragment clears it when app configs pick
     * the snippet.
     */
    val inputSnippetLiveData = MutableLiveData<InputSnippetType?>()

    /**
     * Media picked for the next message. The value is never null, so additions are seen.
     */
    val selectedMediaLiveData = MutableLiveData<MutableList<BaseLocalMediaData>>(mutableListOf())

    // Results of the repository's sends and calls, under the names the fragment observes
    val chatPairState: MutableLiveData<Pair<String?, ChatCoreBaseResponse<SendMessageResponse>?>>
        get() = repo.sendMessageResult
    val replyPairState
        get() = repo.multiMessageResult
    val submitPairState
        get() = repo.ziaSubmitResult
    val csatPairState
        get() = repo.csatResult
    val sessionPairState
        get() = repo.mediaUrlResult
    val uploadState: MutableLiveData<CompleteUploadResponse?>
        get() = repo.getCompleteUploadLiveData()
    val dismissPairState
        get() = repo.apiCallResult

    var sendingMessageClientData: SendingMessageClientData? = null
    var selectedClientData: SendingMessageClientData? = null
    var switchParticipantsData: ChatSessionPubSubChannel.SwitchParticipantsData? = null
    var inputSelectionSheetMessageId: String? = null

    /**
     * The id of the last tapped form item that had no API action to submit.
     */
    var clickedComponentId: String? = null
    var errorLayoutPrepared = false
    var isInBackground = false
    var isBotTypingEnabled = false
    var subscribeAttempts = 0
    var initialized = false
    var mqttSubscriptionSource: MqttSubscriptionSource? = null
    var messagePoller: GetMessagePoller? = null

    /**
     * The transformer of the video being processed, so an upload cancel can stop it.
     */
    var transformer: MediaTransformer? = null

    /**
     * Ids of messages whose upload the user cancelled; their uploads are not completed.
     */
    val cancelledMessageIds: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /**
     * Checkbox choices made in multi-select dropdowns, by checkbox id.
     */
    val selectedCheckboxes = HashMap<String, Boolean>()

    val conversationId: String?
        get() = initData?.conversationId
    val sessionType: String?
        get() = sessionLiveData.value?.sessionType
    val issueStatusType: CreateIssueStatusType?
        get() = sessionLiveData.value?.status
    val callVisibilityResponse: ChatSessionPubSubChannel.CallVisibilityBanner?
        get() = sessionLiveData.value?.callVisibilityBanner

    /**
     * After as many retries as the retry screen allows, the retry opens the web form instead.
     */
    val osLiteEnabled: Boolean
        get() = retryCount >= ChatSdkSettings.retryScreenRetriesCount

    private var retryCount = 0
    private var startupJob: Job? = null
    private var processedRequestCount = 0
    private val retryingMessageIds: MutableSet<String> = Collections.synchronizedSet(HashSet())
    private val pendingMediaMessages = ConcurrentHashMap<String, PendingMediaMessage>()
    private val compressionQueue = VideoCompressionQueue(this)
    private val readEvents = ArrayList<MessageEvent>()
    private var flushTimerJob: Job? = null

    // A send result that is no longer loading ends the retry of its messages
    private val sendResultObserver = Observer<Pair<String?, ChatCoreBaseResponse<SendMessageResponse>?>> { result ->
        if (result.second?.status != ChatCoreApiStatus.LOADING) {
            result.first?.let { retryingMessageIds.remove(it) }
        }
    }
    private val multiResultObserver = Observer<Pair<List<TextBubbleData>?, ChatCoreBaseResponse<MultiMessageResponse>?>> { result ->
        if (result.second?.status != ChatCoreApiStatus.LOADING) {
            result.first?.forEach { retryingMessageIds.remove(it.messageId) }
        }
    }

    init {
        repo.startWork(viewModelScope)
        repo.sendMessageResult.observeForever(sendResultObserver)
        repo.multiMessageResult.observeForever(multiResultObserver)
    }

    override fun onInternalMessageId(internalMessageId: String) {
        val oidForDownload = initData?.conversationId
        // Nothing is refreshed when the init data or its conversation id is null.
        if (initData != null && oidForDownload != null) {
            repo.refreshMediaUrlForMessageId(oidForDownload, internalMessageId)
        }
    }

    override fun onCleared() {
        repo.sendMessageResult.removeObserver(sendResultObserver)
        repo.multiMessageResult.removeObserver(multiResultObserver)
        messagePoller?.stop()
        repo.clearState()
        super.onCleared()
    }

    // ------------------------------------------------------------------------
    // Startup
    // ------------------------------------------------------------------------

    /**
     * Takes the screen's arguments and starts the chat once; a startup that is running or done is
     * not started again when the view is created anew.
     */
    fun initialize(
        payload: Serializable?,
        conversationId: String?,
        conversationContext: String?,
        mqttAuthData: MqttAuthData?,
        mqttConfig: MqttTopicConfig?
    ) {
        applyInitArgs(payload, conversationId, conversationContext, mqttAuthData, mqttConfig)
        if (startupJob?.isActive == true || isChatLoaded.value == true) return
        startChat("initialize")
    }

    /**
     * Starts the chat again from the retry screen. Null arguments keep the values already held.
     */
    fun retryLifeCycle(
        payload: Serializable?,
        conversationId: String?,
        conversationContext: String?,
        mqttAuthData: MqttAuthData?,
        mqttConfig: MqttTopicConfig?
    ) {
        retryCount++
        applyInitArgs(payload, conversationId, conversationContext, mqttAuthData, mqttConfig)
        startupJob?.cancel()
        startChat("retry")
    }

    private fun applyInitArgs(
        payload: Serializable?,
        conversationId: String?,
        conversationContext: String?,
        mqttAuthData: MqttAuthData?,
        mqttConfig: MqttTopicConfig?
    ) {
        initData?.apply {
            payload?.let { payloadArgs = it }
            conversationId?.let { this.conversationId = it }
            conversationContext?.let { this.conversationContext = it }
            mqttAuthData?.let { this.mqttAuthData = it }
            mqttConfig?.let { userMqttConfig = it }
        }
        this.conversationId?.let { ChatCoreResourceUtils.setConversationId(it) }
    }

    private fun startChat(reason: String) {
        debugInfo["conversation_id"] = conversationId.toString()
        debugInfo["start_reason"] = reason
        debugInfo["attempt"] = (retryCount + 1).toString()
        startupJob = launch(StartupExceptionHandler(CoroutineExceptionHandler.Key, this)) {
            isProcessing.value = true
            try {
                runStartUpFlow(initData?.payloadArgs, this@ChatSDKMainActivityVM, System.currentTimeMillis())
            } finally {
                isProcessing.postValue(false)
            }
        }
    }

    /**
     * Counts the conversation config in the startup result only while the session is not closed.
     */
    fun isChatSessionActive(): Boolean = sessionLiveData.value?.status != CreateIssueStatusType.resolved

    suspend fun fetchPayloadToken(): Pair<Boolean, Int> {
        val tokenData = ChatSdk.sdkInitInterface?.fetchPayloadToken(initData?.payloadArgs, null)
            ?: return Pair(false, -1)
        // The host answers without a token when the payload needs none, so success follows the
        // host's status code and a token is stored only when there is one.
        tokenData.payloadToken?.takeIf { it.isNotBlank() }?.let { ChatCoreResourceUtils.setPayloadToken(it) }
        return Pair(tokenData.httpCode in 200..299, tokenData.httpCode)
    }

    suspend fun fetchAccessAndPayloadTokensApi(): Pair<Boolean, Int> {
        val tokensData = ChatSdk.sdkInitInterface?.fetchAccessAndPayloadTokens(initData?.payloadArgs)
            ?: return Pair(false, -1)
        tokensData.userAuthData?.let { ChatCoreResourceUtils.saveChatSdkUserTokenData(it) }
        tokensData.payloadToken?.takeIf { it.isNotBlank() }?.let { ChatCoreResourceUtils.setPayloadToken(it) }
        return Pair(tokensData.userAuthData?.accessToken != null, tokensData.httpCode ?: -1)
    }

    suspend fun getPayloadTokenForExternalClient(headers: HashMap<String, String>?): Pair<Boolean, Int> {
        val response = repo.getPayloadTokenForExternalClient(headers)
        val token = (response.data as? PayloadTokenData)?.payloadData?.token
        if (response.status == ChatCoreApiStatus.SUCCESS && !token.isNullOrEmpty()) {
            ChatCoreResourceUtils.setPayloadToken(token)
            return Pair(true, -1)
        }
        return Pair(false, response.error?.code ?: -1)
    }

    /**
     * Looks up (or creates) the session of the conversation and switches to it; its actions are
     * published for the window.
     */
    suspend fun getConversationConfig(): ChatCoreBaseResponse<StartSessionResponse> {
        val response = repo.getSessionFromGetOrCreateIssue(conversationId, initData?.conversationContext)
        if (response.status == ChatCoreApiStatus.SUCCESS) {
            val data = response.data
            data?.session?.let { session ->
                withContext(Dispatchers.Main) { switchSession(session) }
            }
            data?.actions?.takeIf { it.isNotEmpty() }?.let { listState.postValue(it) }
        }
        return response
    }

    /**
     * Keeps the MQTT credentials and the user topic of a complete pub/sub config.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun getPubSubConfig(): ChatCoreBaseResponse<PubSubConfigResponse> {
        val response = repo.callGetPubSubConfig() as ChatCoreBaseResponse<PubSubConfigResponse>
        if (response.status == ChatCoreApiStatus.SUCCESS) {
            parseMqttConfig(response.data)?.let { (authData, userTopic) ->
                initData?.mqttAuthData = authData
                initData?.userMqttConfig = userTopic
            }
        }
        return response
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun getAppConfig(): ChatCoreBaseResponse<AppConfigResponse> {
        val response = repo.callGetAppConfig() as ChatCoreBaseResponse<AppConfigResponse>
        if (response.status == ChatCoreApiStatus.SUCCESS) {
            val appConfigs = response.data?.appConfigs
            ChatSdkSettings.applyAppConfigs(appConfigs)
            appConfigState.postValue(appConfigs)
        }
        return response
    }

    /**
     * Stores the user the server reports, keeping the access token already held.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun getUserDetails(): ChatCoreBaseResponse<UserDetailsResponse> {
        val response = repo.callGetUserDetails() as ChatCoreBaseResponse<UserDetailsResponse>
        val details = response.data
        if (response.status == ChatCoreApiStatus.SUCCESS && details != null) {
            ChatCoreResourceUtils.saveChatSdkUserTokenData(
                ChatSdkUserAuthData(
                    accessToken = ChatCoreResourceUtils.getAccessToken(),
                    userId = details.userId,
                    userName = details.name,
                    profilePhotoUrl = details.photoUrl,
                    clientId = details.clientId
                )
            )
        }
        return response
    }

    /**
     * The first page of messages. The list is rebuilt from the store and the newest message becomes
     * the point later catch-up fetches start after.
     */
    suspend fun getMessages(): ChatCoreBaseResponse<GetMessageResponse> {
        val conversationId = conversationId
            ?: return ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter("No conversation id")
        val response = repo.callGetMessages(MESSAGES_PAGE_SIZE, conversationId, null, true)
        withContext(Dispatchers.Main) {
            if (response.status == ChatCoreApiStatus.SUCCESS) {
                val messages = response.data?.messages
                val added = addToStore(messages)
                repo.lastInternalMessageId = messages?.lastOrNull()?.internalMessageId ?: repo.lastInternalMessageId
                pairState.value = Pair(added.size, chatDataMapper.buildChatListItems())
            }
            updateConnectivity(response)
            userMessageLiveData.value = response
        }
        return response
    }

    /**
     * Shows the messages of this conversation that are still stored as unsent, and returns how many
     * were shown.
     */
    suspend fun addLocallyFailedMessages(): Int {
        val conversationId = conversationId ?: return 0
        val failedMessages = repo.failedMessageDao?.getFailedMessages(
            ChatCoreResourceUtils.getUserId(),
            conversationId,
            ChatCoreResourceUtils.getClientId()
        )
        if (failedMessages.isNullOrEmpty()) return 0
        return withContext(Dispatchers.Main) {
            val (count, items) = chatDataMapper.buildFailedMessageItems(failedMessages)
            pairState.value = Pair(count, ArrayList(items))
            count
        }
    }

    suspend fun fetchFeedbackPageConfig() = fetchFeedbackPageConfigForViewModel(this)

    // ------------------------------------------------------------------------
    // Message fetches, polling and MQTT
    // ------------------------------------------------------------------------

    /**
     * Starts message polling after its delay once the chat has loaded, when polling is enabled.
     */
    fun loadChatData(reason: String, lifecycleOwner: LifecycleOwner) {
        if (!ChatSdkSettings.enableGetMessageApiPolling || messagePoller != null) return
        launch(DefaultExceptionHandler(CoroutineExceptionHandler.Key)) {
            enableMessagePollingAfterDelay(reason, lifecycleOwner)
        }
    }

    /**
     * MQTT went away: fetches what was missed and falls back to polling until it comes back.
     */
    fun syncMessages(reason: String, lifecycleOwner: LifecycleOwner) {
        fetchNewMessages(reason)
        loadChatData(reason, lifecycleOwner)
    }

    fun refreshMessages() {
        fetchNewMessages("refresh")
    }

    /**
     * The first complete subscription may have missed messages sent while it was being set up.
     */
    fun updateInitialFetch(retried: Boolean) {
        ZChatSDKLogger.trackJumboLogs(
            "INITIAL_FETCH_AFTER_SUBSCRIPTION",
            hashMapOf("retried" to retried.toString(), "source" to mqttSubscriptionSource?.name.toString())
        )
        fetchNewMessages("initialFetch")
    }

    /**
     * All topics are subscribed: the reconnection banner goes and presence is published.
     */
    fun refreshState() {
        bannerManager.removeBanner(MQTT_RETRY_BANNER_KEY)
        ChatCoreResourceUtils.publishMqttPresenceMessageIfConnected(!isInBackground)
    }

    fun loadPreviousMessages() {
        val conversationId = conversationId ?: return
        if (paginationInProgress.value == true) return
        val cursor = repo.paginationState.second
        paginationInProgress.value = true
        launch(Dispatchers.IO + UserMessageExceptionHandler(CoroutineExceptionHandler.Key, this)) {
            try {
                val newestMessageId = repo.lastInternalMessageId
                val response = repo.callGetMessages(MESSAGES_PAGE_SIZE, conversationId, cursor, false)
                withContext(Dispatchers.Main) {
                    // The repository moves lastInternalMessageId for every later page, but an older
                    // page must not move the point new messages are fetched after.
                    repo.lastInternalMessageId = newestMessageId
                    if (response.status == ChatCoreApiStatus.SUCCESS) {
                        val messages = response.data?.messages
                        repo.paginationState = Pair(
                            response.data?.hasMore == true,
                            messages?.firstOrNull()?.internalMessageId ?: cursor
                        )
                        val added = addToStore(messages)
                        pairState.value = Pair(added.size, chatDataMapper.buildChatListItems())
                    }
                    userMessageLiveData.value = response
                }
            } finally {
                paginationInProgress.postValue(false)
            }
        }
    }

    override suspend fun pollMessages(): ChatCoreBaseResponse<GetMessageResponse> {
        val conversationId = conversationId
            ?: return ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter("No conversation id")
        return fetchNewMessagesNow(conversationId)
    }

    override fun isMqttConnected(): Boolean = MqttClientProvider.client?.isConnected() == true

    fun onConnectivityRestored() {
        reconnect("connectivityRestored")
        fetchNewMessages("connectivityRestored")
    }

    /**
     * A retry from the connectivity or reconnection banner.
     */
    fun setRetryInProgress(inProgress: Boolean) {
        if (!inProgress) return
        bannerManager.removeBanner(MQTT_RETRY_BANNER_KEY)
        reconnect("bannerRetry")
        fetchNewMessages("bannerRetry")
    }

    fun attachLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        ChatCoreResourceUtils.publishMqttPresenceMessageIfConnected(true)
        if (isChatLoaded.value == true) {
            loadChatData("fromBackground", lifecycleOwner)
        }
    }

    /**
     * The window left the screen: polling stops and pending read receipts are sent. When the screen
     * is closing, videos still being processed are stopped; their messages stay stored as unsent.
     */
    fun onWindowStopped(isFinishing: Boolean) {
        messagePoller?.stop()
        messagePoller = null
        flushTimerJob?.cancel()
        flushMessages()
        ChatCoreResourceUtils.publishMqttPresenceMessageIfConnected(false)
        if (isFinishing) {
            pendingMediaMessages.keys.forEach { transformer?.cancel(it) }
        }
    }

    private fun fetchNewMessages(reason: String) {
        val conversationId = conversationId ?: return
        launch(Dispatchers.IO + UserMessageExceptionHandler(CoroutineExceptionHandler.Key, this)) {
            ZChatSDKLogger.trackJumboLogs("SYNC_MESSAGES_STARTED", hashMapOf("reason" to reason))
            val response = fetchNewMessagesNow(conversationId)
            // A failed catch-up offers a retry, which fetches again
            if (response.status != ChatCoreApiStatus.SUCCESS) {
                withContext(Dispatchers.Main) { bannerManager.showOrHideRetryBanner(true, MQTT_RETRY_BANNER_KEY) }
            }
        }
    }

    /**
     * Fetches the messages newer than the newest one shown and appends them at the bottom.
     */
    private suspend fun fetchNewMessagesNow(conversationId: String): ChatCoreBaseResponse<GetMessageResponse> {
        val response = repo.callGetPollMessages(MESSAGES_PAGE_SIZE, conversationId, repo.lastInternalMessageId, false)
        withContext(Dispatchers.Main) {
            if (response.status == ChatCoreApiStatus.SUCCESS) {
                val messages = response.data?.messages
                val added = addToStore(messages)
                if (added.isNotEmpty()) {
                    pairStateTwo.value = Pair(false, itemsToAppend(added))
                }
                messages?.forEach { markReadIfVisible(it) }
            }
            updateConnectivity(response)
            userMessageLiveData.value = response
        }
        return response
    }

    /**
     * Fetches the pub/sub config again and subscribes the topics with it.
     */
    private fun reconnect(reason: String) {
        launch(Dispatchers.IO + MqttReconnectExceptionHandler(CoroutineExceptionHandler.Key, this)) {
            ZChatSDKLogger.trackJumboLogs("MQTT_RECONNECTION_STARTED", hashMapOf("reason" to reason))
            val response = getPubSubConfig()
            if (response.status == ChatCoreApiStatus.SUCCESS) {
                withContext(Dispatchers.Main) {
                    mqttSubscriptionSource = MqttSubscriptionSource.RECONNECTION
                    subscribeMqttTopics(this@ChatSDKMainActivityVM)
                }
            } else {
                withContext(Dispatchers.Main) { bannerManager.showOrHideRetryBanner(true, MQTT_RETRY_BANNER_KEY) }
            }
        }
    }

    /**
     * Maps each message, records its journey content and puts it in the store; returns the items
     * the store took, so messages already held are left out.
     */
    private fun addToStore(messages: List<MessageBody>?): List<MessageSectionItem> {
        val added = ArrayList<MessageSectionItem>()
        messages?.forEach { messageBody ->
            chatDataMapper.cacheJourneyContent(messageBody, repo.messageStore.findLatestDynamicNodeContent(null))
            val item = chatDataMapper.toMessageSectionItem(messageBody) ?: return@forEach
            if (repo.findMessageSection(item) != null) {
                added.add(item)
            }
        }
        return added
    }

    // Asks for the connectivity banner only when a fetch's network outcome changes
    private fun updateConnectivity(response: ChatCoreBaseResponse<*>) {
        val offline = response.status == ChatCoreApiStatus.NO_NETWORK
        if (flagState.value != offline) flagState.value = offline
    }

    private fun itemsToAppend(items: List<MessageSectionItem>): ArrayList<UniversalRvData> =
        ArrayList(items.flatMap { chatDataMapper.buildSingleItemList(it) }.filterIsInstance<UniversalRvData>())

    // ------------------------------------------------------------------------
    // Messages added to the window
    // ------------------------------------------------------------------------

    /**
     * A message that arrived (over MQTT or with a response) and is not shown yet.
     */
    fun addNewMessageData(messageBody: MessageBody) {
        val added = addToStore(listOf(messageBody))
        if (added.isNotEmpty()) {
            pairStateTwo.publish(Pair(false, itemsToAppend(added)))
        }
        markReadIfVisible(messageBody)
    }

    fun getNodeContentPair(messageIds: List<String>?): Pair<String, DynamicNodeContent?>? =
        repo.messageStore.findLatestDynamicNodeContent(messageIds)

    fun deleteMessage(messageId: String, updateUi: Boolean) {
        repo.deleteFailedMessage(messageId, updateUi)
        // The chat list is shown again from the store, now without the message.
        if (updateUi) pairState.value = Pair(0, chatDataMapper.buildChatListItems())
    }

    /**
     * Buffers a read receipt; the buffer is sent once no new receipt came for the configured time,
     * or at once when it holds the configured maximum.
     */
    fun markMessageAsRead(internalMessageId: String) {
        if (readEvents.any { (it as? MessageEvent.ReadEvent2)?.internalMessageId == internalMessageId }) return
        readEvents.add(MessageEvent.ReadEvent2(internalMessageId))
        flushTimerJob?.cancel()
        if (readEvents.size >= ChatSdkSettings.readReceiptMaxEventBufferSize) {
            flushMessages()
            return
        }
        flushTimerJob = launch(DefaultExceptionHandler(CoroutineExceptionHandler.Key)) {
            resetFlushTimerBody(this)
        }
    }

    /**
     * Sends the buffered receipts grouped by event, e.g. {"read": [ids]}.
     */
    fun flushMessages() {
        val conversationId = conversationId ?: return
        if (readEvents.isEmpty()) return
        val events = HashMap<String, Any?>()
        readEvents.groupBy { it.messageId }.forEach { (event, list) ->
            events[event] = list.mapNotNull { (it as? MessageEvent.ReadEvent2)?.internalMessageId }
        }
        readEvents.clear()
        repo.sendEventsToServer(conversationId, events)
    }

    // Only messages of others are read, and only while the window is on screen
    private fun markReadIfVisible(messageBody: MessageBody) {
        val internalMessageId = messageBody.internalMessageId ?: return
        val sender = messageBody.senderInfo
        if (isInBackground || ChatMediaUtils.isCurrentUser(sender?.senderClientId, sender?.senderId)) return
        markMessageAsRead(internalMessageId)
    }

    // ------------------------------------------------------------------------
    // Sessions
    // ------------------------------------------------------------------------

    /**
     * Publishes the session the server sent; a session of another conversation makes that the
     * conversation of this window.
     */
    fun switchSession(session: ChatSessionPubSubChannel) {
        val newConversationId = session.conversationId
        if (!newConversationId.isNullOrEmpty() && newConversationId != initData?.conversationId) {
            ZChatSDKLogger.trackJumboLogs(
                "CONVERSATION_SWITCHED",
                hashMapOf("from" to initData?.conversationId.toString(), "to" to newConversationId)
            )
            initData?.conversationId = newConversationId
            ChatCoreResourceUtils.setConversationId(newConversationId)
        }
        isBotTypingEnabled = session.chatWindowState?.enableBotTyping == true
        lightStatusBarsLD.publish(
            session.statusBarConfig?.let { it.type != StatusBarConfig.StatusBarType.DARK.type } ?: false
        )
        sessionLiveData.publish(session)
    }

    /**
     * Restarts the issue; the result arrives on restartIssueResult.
     */
    fun restartSession() {
        restartIssueResult.value = ChatCoreBaseResponse.loading()
        launch(Dispatchers.IO + RestartChatExceptionHandler(CoroutineExceptionHandler.Key)) {
            restartIssueBody()
        }
    }

    // ------------------------------------------------------------------------
    // Banners
    // ------------------------------------------------------------------------

    /**
     * Shows or hides the failed-messages banner, from the given data or the chat window config.
     */
    fun requestRetry(show: Boolean, bannerData: DisableSendMessageBannerData?) {
        bannerManager.updateFailedMessageBanner(show, bannerData)
    }

    fun updateDisableSendMessageBannerVisibility(visible: Boolean) {
        bannerManager.updateFailedMessageBanner(visible, ChatSdkSettings.chatWindowConfig?.disableSendMessageBannerData)
    }

    /**
     * A send tapped while the session disables sending shows the disabled-send banner.
     */
    fun setSendButtonDisabled(disabled: Boolean) {
        ZChatSDKLogger.trackJumboLogs("SEND_BUTTON_DISABLED", hashMapOf("disabled" to disabled.toString()))
        updateDisableSendMessageBannerVisibility(disabled)
    }

    fun setZiaFailureState(failed: Boolean) {
        bannerManager.showOrHideRetryBanner(failed, BOT_FAILURE_BANNER_KEY)
    }

    // ------------------------------------------------------------------------
    // Request actions
    // ------------------------------------------------------------------------

    /**
     * Runs a server-driven request. Its progress and result reach the window on
     * requestActionLiveData as COMMAND_FETCH_* statuses.
     */
    fun performRequestAction(
        requestActionData: RequestActionContent,
        actionOrigin: ActionOrigin,
        actionId: String,
        actionSource: String?
    ) {
        val requestAction = RequestAction(
            requestActionData,
            ChatCoreBaseResponse(ChatCoreApiStatus.COMMAND_FETCH_IN_PROGRESS),
            actionOrigin,
            actionSource
        )
        requestActionLiveData.value = requestAction
        val processedCount = ++processedRequestCount
        val requestKey = requestActionData.url.orEmpty()
        launch(
            Dispatchers.IO + DynamicRequestExceptionHandler(
                CoroutineExceptionHandler.Key, this, requestAction, actionOrigin, requestKey,
                actionId, processedCount, actionSource
            )
        ) {
            @Suppress("UNCHECKED_CAST")
            val response = repo.sharedChatCoreRepository.callDynamicRequest(requestActionData)?.second
                as? ChatCoreBaseResponse<DynamicRequestResponse>
            val status = commandStatusOf(response?.status)
            requestActionLiveData.postValue(
                RequestAction.withResponse(
                    requestAction,
                    ChatCoreBaseResponse(status, response?.data, response?.error, response?.apiCallMetaData)
                )
            )
            ZChatSDKLogger.trackJumboLogs(
                "DYNAMIC_REQUEST_ACTION_FINISHED",
                hashMapOf(
                    "action_source" to (actionSource ?: ""),
                    "request_key" to requestKey,
                    "invocation_id" to actionId,
                    "action_origin" to actionOrigin.name,
                    "status" to status.name,
                    "processedCount" to processedCount.toString(),
                    "session_type" to "$sessionType",
                )
            )
        }
    }

    // ------------------------------------------------------------------------
    // Sending text and bot answers
    // ------------------------------------------------------------------------

    /**
     * Shows the text as the user's bubble (unless the bubble is already shown, as on a resend),
     * keeps it as unsent and sends it.
     */
    fun sendTextMessage(
        ziaReplyData: ReplyData?,
        pillId: Int?,
        text: String?,
        internalMessageId: String,
        associatedParentMessageId: String?,
        metadata: HashMap<String, Any>?
    ) {
        val conversationId = conversationId ?: return
        val message = text.orEmpty()
        val queueData = prepareTextMessage(ziaReplyData, pillId, message, internalMessageId, associatedParentMessageId, metadata).first
        repo.sendMessageResult.value = Pair(internalMessageId, ChatCoreBaseResponse.loading())
        launch(Dispatchers.IO + ChatSDKMainActivityRepo.MessageExceptionHandler(repo, queueData)) {
            val response = ChatCoreBaseResponse.callApiWithRetryAndRefreshToken {
                sendUserMessageResponse(repo, conversationId, message, internalMessageId, queueData)
            }
            trackJumboSuccessLogs(response)
            repo.sendMessageResult.postValue(Pair(internalMessageId, response))
            if (response.data?.success == true) {
                repo.deleteFailedMessage(internalMessageId, false)
            }
        }
    }

    /**
     * Sends the failed text messages again in one request, together with a new message when one is
     * given. Messages already being retried are left out.
     */
    fun retryFailedMessages(failedMessages: List<TextBubbleData>, newMessage: SendMessageData?) {
        val conversationId = conversationId ?: return
        val messages = failedMessages.filterNot { retryingMessageIds.contains(it.messageId) }.toMutableList()
        val newBubble = newMessage?.let {
            prepareTextMessage(
                it.replyMessage, it.pillId, it.message, it.messageId,
                it.associatedParentMessageId, it.metadata
            ).second as? TextBubbleData
        }
        if (messages.isEmpty() && newBubble == null) return
        messages.forEach { retryingMessageIds.add(it.messageId) }
        newBubble?.let { retryingMessageIds.add(it.messageId) }
        repo.sendMultiMessage(messages, conversationId, newBubble)
    }

    fun markMessageRetrying(messageId: String, retrying: Boolean) {
        if (retrying) retryingMessageIds.add(messageId) else retryingMessageIds.remove(messageId)
        ZChatSDKLogger.trackJumboLogs(
            if (retrying) "FAILED_MESSAGE_RETRY_STARTED" else "FAILED_MESSAGE_RETRY_STOPPED",
            hashMapOf("message_id" to messageId)
        )
    }

    private fun prepareTextMessage(
        replyData: ReplyData?,
        pillId: Int?,
        message: String,
        messageId: String,
        associatedParentMessageId: String?,
        metadata: Map<String, Any?>?
    ): Pair<SendMessageQueueData, BaseBubbleData?> {
        val queueData = buildQueueData(
            TextMessageQueueData(message, associatedParentMessageId), messageId, replyData,
            "text_message", pillId, metadata?.let { HashMap(it) }
        )
        val bubble = showLocalMessage(
            localMessageBody(messageId, MessageBody.CONTENT_TYPE_TEXT, TextMessageData(message)), replyData
        )
        storeUntilSent(queueData)
        return Pair(queueData, bubble)
    }

    /**
     * Answers a bot question with an option: the option data comes from the child tapped, or is
     * given directly when a failed answer is sent again.
     */
    fun sendZiaOptionMessage(
        childData: ZiaInteractiveChildData?,
        bubbleData: ZiaBaseChatBubbleDataInterface?,
        internalMessageId: String,
        parentMessageId: String,
        ttl: Long?,
        isPrimaryMessage: Boolean,
        ziaOptionData: BotAnswerBluePrint?,
        text: String?,
        snippetName: String?
    ) {
        // A submit button (radio or steppers) gives no child: the answer is read off the bubble's children.
        val children = if (childData == null && ziaOptionData == null) bubbleData?.interactiveChildOptions?.children.orEmpty() else emptyList()
        val radio = children.firstOrNull { it.optionPayLoad != null }
        val steppers = children.filter { ((it.type as? ZiaStepperInteractiveType)?.count ?: 0) > 0 }
        val options = steppers.map { OptionsItemSelectionV2(it.valueId, it.type.type, ZiaStepperRequestActionContent((it.type as ZiaStepperInteractiveType).count ?: 0)) }
        val answerText = text ?: childData?.content?.labels?.firstOrNull()?.textData?.text
            ?: radio?.content?.snippets?.filterIsInstance<RadioButtonDataType8>()?.firstOrNull { it.isDefaultSelected == true }?.title?.text
            ?: steppers.joinToString(", ") { "${(it.type as ZiaStepperInteractiveType).count} x ${it.content.labels.firstOrNull()?.textData?.text}" }
        val answer = ziaOptionData ?: (childData ?: radio)?.let { BotAnswerBluePrint(it.id.toString(), it.type.type, radio?.optionPayLoad?.actionData?.toString() ?: it.valueId) }
        // No child, no radio, no counted stepper and no typed text (media sent under a plain question): nothing to answer.
        if (answer == null && options.isEmpty() && text == null) return
        sendBotAnswer(
            internalMessageId, parentMessageId, ttl ?: bubbleData?.ttl, isPrimaryMessage,
            answerText, answer, options.takeIf { it.isNotEmpty() }, snippetName
        )
    }

    /**
     * A typed answer to the bot's question.
     */
    fun answerQuestion(
        childData: ZiaInteractiveChildData?,
        bubbleData: ZiaBaseChatBubbleDataInterface?,
        origin: ChatMessageOrigin,
        answer: String?,
        ttl: Long,
        isPrimaryMessage: Boolean,
        ziaOptionData: BotAnswerBluePrint?,
        source: String?,
        messageExtensionType: String?
    ) {
        ZChatSDKLogger.trackJumboLogs(
            "BOT_QUESTION_ANSWERED",
            hashMapOf("origin" to origin.toString(), "source" to source.toString())
        )
        sendZiaOptionMessage(
            childData, bubbleData, ChatMediaUtils.generateUniqueId(), bubbleData?.internalMessageId.orEmpty(),
            ttl, isPrimaryMessage, ziaOptionData, answer, messageExtensionType
        )
    }

    /**
     * The options picked in an item selection, sent as the answer to the bot's question.
     */
    fun sendItemSelectionV2(
        message: String,
        isPrimaryMessage: Boolean,
        origin: ChatMessageOrigin,
        parentMessageId: String,
        ziaOptionData: BotAnswerBluePrint?,
        ttl: Long,
        optionList: ArrayList<*>,
        messageExtensionType: String?
    ) {
        ZChatSDKLogger.trackJumboLogs(
            "ITEM_SELECTION_SUBMITTED",
            hashMapOf("origin" to origin.toString(), "count" to optionList.size.toString())
        )
        sendBotAnswer(
            ChatMediaUtils.generateUniqueId(), parentMessageId, ttl, isPrimaryMessage, message,
            ziaOptionData, optionList.filterIsInstance<OptionsItemSelectionV2>(), messageExtensionType
        )
    }

    private fun sendBotAnswer(
        messageId: String,
        parentMessageId: String?,
        ttl: Long?,
        isPrimaryMessage: Boolean,
        text: String,
        answer: BotAnswerBluePrint?,
        options: List<OptionsItemSelectionV2>?,
        messageExtensionType: String?
    ) {
        val queueData = buildQueueData(
            ZiaMessageQueueData(text, answer, isPrimaryMessage, parentMessageId, ttl, options, messageExtensionType),
            messageId, null, "zia_message", null
        )
        showLocalMessage(localMessageBody(messageId, MessageBody.CONTENT_TYPE_TEXT, TextMessageData(text)), null)
        storeUntilSent(queueData)
        val request = ZiaSubmitRequest(
            null, "text_message", ChatCoreResourceUtils.getUserId(), null,
            ZiaSubmitQuestionMessage(text), messageId, answer, options
        )
        launch(Dispatchers.IO + DefaultExceptionHandler(CoroutineExceptionHandler.Key)) {
            ZiaSubmitRequestWork(repo, request).submit()
        }
    }

    // ------------------------------------------------------------------------
    // Sending media, files, audio, location and journey responses
    // ------------------------------------------------------------------------

    /**
     * The text with all picked media as one message, or the text alone when nothing is picked.
     */
    fun sendWithMedia(
        mediaSelection: List<BaseLocalMediaData>?,
        messageToSend: String?,
        quotedMessage: ReplyData?,
        associatedParentMessageId: String?,
        pillId: Int?
    ) {
        if (mediaSelection.isNullOrEmpty()) {
            sendTextMessage(quotedMessage, pillId, messageToSend, ChatMediaUtils.generateUniqueId(), associatedParentMessageId, null)
        } else {
            sendMultipleEmailMessages(this, mediaSelection, messageToSend, quotedMessage, associatedParentMessageId, pillId)
        }
    }

    /**
     * Each picked image or video as its own message; the text goes with the last one.
     */
    fun sendMediaMessage(
        imageList: List<BaseLocalMediaData>,
        message: String,
        replyData: ReplyData?,
        associatedParentInternalMessageId: String?,
        pillId: Int?
    ) {
        launch(SendMultimediaExceptionHandler(CoroutineExceptionHandler.Key)) {
            sendMultipleImageMessages(this@ChatSDKMainActivityVM, imageList, message, replyData, associatedParentInternalMessageId, pillId)
        }
    }

    /**
     * Sends an attachment bubble's media again, as one message under its own id.
     */
    fun sendMediaMessage(
        mediaList: ArrayList<MediaMetaData>,
        text: String,
        internalMessageId: String,
        replyData: ReplyData?,
        parentInternalMessageId: String?,
        pillId: Int?
    ) {
        sendLocalMedia(internalMessageId, mediaList, text, replyData, parentInternalMessageId, pillId)
    }

    fun sendMediaMessage(
        mediaMetaData: MediaMetaData,
        textMessage: String?,
        pendingMessageId: String,
        replyPendingData: ReplyData?,
        position: Int?,
        mediaType: LocalMediaType,
        isForwarded: Boolean,
        chatId: String?
    ) {
        mediaMetaData.mediaType = mediaType
        ZChatSDKLogger.trackJumboLogs(
            "MEDIA_MESSAGE_SEND_STARTED",
            hashMapOf("message_id" to pendingMessageId, "media_type" to mediaType.name, "is_forwarded" to isForwarded.toString())
        )
        sendLocalMedia(pendingMessageId, listOf(mediaMetaData), textMessage, replyPendingData, chatId, position)
    }

    /**
     * Several files sent as one message.
     */
    fun sendMultipleMediaMessages(
        mediaMetaDataList: List<MediaMetaData?>,
        text: String?,
        pendingMessageId: String,
        replyData: ReplyData?,
        chatId: String?,
        position: Int?
    ) {
        sendLocalMedia(pendingMessageId, mediaMetaDataList.filterNotNull(), text, replyData, chatId, position)
    }

    /**
     * Sends an image or video bubble again under its own id.
     */
    fun sendImageMessage(
        mediaData: MediaMetaData,
        text: String?,
        internalMessageId: String,
        replyData: ReplyData?,
        parentInternalMessageId: String?,
        pillId: Int?,
        localMediaType: LocalMediaType?,
        isMediaProcessed: Boolean?
    ) {
        localMediaType?.let { mediaData.mediaType = it }
        mediaData.processed = isMediaProcessed
        sendLocalMedia(internalMessageId, listOf(mediaData), text, replyData, parentInternalMessageId, pillId)
    }

    fun sendDocumentMessage(
        documentSelectData: DocumentSelectData,
        text: String?,
        parentInternalMessageId: String?,
        replyData: ReplyData?,
        pillId: Int?
    ) {
        val metaData = documentSelectData.metaData ?: MediaMetaData(fileName = documentSelectData.fileName?.text)
        metaData.image_path = metaData.output_image_path ?: metaData.image_path ?: documentSelectData.mediaUri
        metaData.mediaType = metaData.mediaType ?: LocalMediaType.FILE
        sendLocalMedia(ChatMediaUtils.generateUniqueId(), listOf(metaData), text, replyData, parentInternalMessageId, pillId)
    }

    fun sendSimpleAudioMessage(
        audioMetaData: AudioInputBottomSheetChatSDKFragment.AudioBottomSheetFragmentSubmitData,
        text: String?,
        ziaReplyData: ReplyData?,
        pillId: Int?
    ) {
        val metaData = audioMetaData.metaData
        metaData.image_path = metaData.image_path ?: audioMetaData.mediaUri
        metaData.mediaType = LocalMediaType.AUDIO
        sendLocalMedia(
            ChatMediaUtils.generateUniqueId(), listOf(metaData), text, ziaReplyData,
            audioMetaData.parentMessageId, pillId
        )
    }

    /**
     * The location is shown at once; the repository stores and sends it.
     */
    fun sendLocationMessage(
        sendLocationData: SendLocationData,
        text: String?,
        replyData: ReplyData?,
        pillId: Int?
    ) {
        val conversationId = conversationId ?: return
        val messageId = ChatMediaUtils.generateUniqueId()
        val queueData = buildQueueData(
            LocationMessageQueueData(
                imageUrl = sendLocationData.locationImage,
                latitude = sendLocationData.latitude,
                longitude = sendLocationData.longitude,
                caption = text
            ),
            messageId, replyData, "location", pillId
        )
        showLocalMessage(
            localMessageBody(
                messageId, MessageBody.CONTENT_TYPE_LOCATION,
                LocationMessageData(sendLocationData.locationImage, text, sendLocationData.latitude, sendLocationData.longitude)
            ),
            replyData
        )
        repo.sendUserMessageRequest(application, conversationId, queueData)
    }

    /**
     * Submits a journey form's response (a new one, or a failed one again under its own id). The
     * repository stores it and runs its API action; the answer's messages come back through the
     * action's custom data.
     */
    fun submitFormResponse(
        context: Context?,
        internalMessageId: String?,
        internalParentMessageId: String?,
        chatSnippetResponseData: ChatSnippetResponseData,
        apiCallActionData: ApiCallActionData?,
        requestArgs: HashMap<String, String>?
    ) {
        val conversationId = conversationId ?: return
        val messageId = internalMessageId ?: ChatMediaUtils.generateUniqueId()
        val queueData = buildQueueData(
            JourneyResponseMessageQueueData(
                formData = chatSnippetResponseData,
                associatedParentMessageId = internalParentMessageId,
                apiCallActionData = apiCallActionData,
                payloadArgs = requestArgs
            ),
            messageId, null, "journey_response_message", null
        )
        repo.sendUserMessageRequest(context ?: application, conversationId, queueData)
    }

    fun downloadMedia(url: String, key: String?, internalMessageId: String?, isDocument: Boolean) {
        downloadMediaAndCache(url, key, internalMessageId, true, true, isDocument)
    }

    /**
     * subDirectory travels with the published result as its flag; explicit downloads pass true.
     */
    fun downloadMediaAndCache(path: String, fileName: String?, internalMessageId: String?, subDirectory: Boolean = false) {
        downloadMediaAndCache(path, fileName, internalMessageId, true, true, subDirectory)
    }

    /**
     * Shows the media as the user's bubble, keeps it as unsent, and uploads it once its videos are
     * processed. One item is a media message; several go as one multi-file message.
     */
    private fun sendLocalMedia(
        messageId: String,
        mediaList: List<MediaMetaData>,
        text: String?,
        replyData: ReplyData?,
        parentMessageId: String?,
        pillId: Int?
    ) {
        if (mediaList.isEmpty()) return
        val mediaMessages = mediaList.map { metaData ->
            val key = metaData.mediaKey ?: ChatMediaUtils.generateUniqueId().also { metaData.mediaKey = it }
            MediaMessageQueueData(
                mediaUri = metaData.output_image_path ?: metaData.image_path,
                caption = text,
                key = key,
                contentType = ChatMediaUtils.getContentTypeValue(metaData.mediaType),
                metadata = metaData,
                associatedParentMessageId = parentMessageId,
                processed = !(metaData.mediaType == LocalMediaType.VIDEO && metaData.processed == false)
            )
        }
        val isMultiple = mediaMessages.size > 1
        val message: Serializable = if (isMultiple) {
            EmailMessagesQueueData(
                caption = text,
                emailMessages = mediaMessages.map { EmailMessageQueueData(it.key, it.contentType, it.mediaUri, it.metadata) },
                associatedParentMessageId = parentMessageId
            )
        } else {
            mediaMessages.first()
        }
        val queueData = buildQueueData(message, messageId, replyData, if (isMultiple) "email_message" else "media_message", pillId)
        showLocalMessage(localMediaMessageBody(messageId, mediaMessages, text), replyData)
        storeUntilSent(queueData)
        repo.sendMessageResult.value = Pair(messageId, ChatCoreBaseResponse.loading())
        pendingMediaMessages[messageId] = PendingMediaMessage(
            queueData, mediaMessages.toMutableList(), text, replyData?.internalMessageId, parentMessageId
        )
        val unprocessed = mediaMessages.filter { it.processed == false }
        if (unprocessed.isEmpty()) {
            uploadAndSend(messageId)
        } else {
            unprocessed.forEach { media ->
                media.metadata?.let { compressionQueue.pendingQueue.add(VideoCompressionData(media.key.orEmpty(), it, messageId)) }
            }
            compressionQueue.processNext()
        }
    }

    private fun uploadAndSend(messageId: String) {
        val pending = pendingMediaMessages[messageId] ?: return
        val conversationId = conversationId ?: return
        launch(Dispatchers.IO + SendMultimediaExceptionHandler(CoroutineExceptionHandler.Key)) {
            try {
                val files = pending.mediaMessages.mapNotNull { media ->
                    media.key?.let { key -> MediaFile(key, media.contentType).apply { mediaUri = media.mediaUri } }
                }
                val uploaded = repo.uploadMediaFiles(this.coroutineContext.job, this, files)
                val cancelled = cancelledMessageIds.remove(messageId)
                if (uploaded == null || uploaded.size != files.size || cancelled) {
                    repo.sendMessageResult.postValue(
                        Pair(messageId, ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter<SendMessageResponse>("Media upload failed"))
                    )
                    return@launch
                }
                val completeFiles = repo.buildCompleteUploadedFiles(
                    // The message id goes where the first version put it, so the server keeps it for the message.
                    uploaded, messageId, pending.mediaMessages, ChatCoreResourceUtils.getUserId(),
                    pending.replyInternalMessageId, null
                )
                val response = if (pending.mediaMessages.size > 1) {
                    val isEmail = ChatSdkSettings.chatWindowConfig?.allowEmailMessage == true
                    ChatCoreBaseResponse.callApiWithRetryAndRefreshToken {
                        repo.sendMultimediaMessage(
                            isEmail, pending.queueData, pending.text, pending.queueData.message,
                            if (isEmail) pending.text else null,
                            if (isEmail) MessageBody.CONTENT_TYPE_EMAIL else null,
                            ArrayList<Any?>(completeFiles), pending.parentMessageId
                        )
                    }
                } else {
                    ChatCoreBaseResponse.callApiWithRetryAndRefreshToken {
                        repo.completeUploadRequest(ArrayList<Any?>(completeFiles), pending.queueData)
                    }
                }
                trackJumboSuccessLogs(response)
                val data = response.data
                if (response.status == ChatCoreApiStatus.SUCCESS && data?.success == true) {
                    repo.getCompleteUploadLiveData().postValue(data)
                    repo.sendMessageResult.postValue(
                        Pair(
                            messageId,
                            ChatCoreBaseResponse.success(
                                SendMessageResponse(true, data.internalMessageId, data.session, data.timestamp, data.message),
                                response.apiCallMetaData
                            )
                        )
                    )
                    repo.deleteFailedMessage(messageId, false)
                } else {
                    val status = response.status?.takeIf { it != ChatCoreApiStatus.SUCCESS } ?: ChatCoreApiStatus.ERROR
                    repo.sendMessageResult.postValue(
                        Pair(messageId, ChatCoreBaseResponse<SendMessageResponse>(status, null, response.error, response.apiCallMetaData))
                    )
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                repo.sendMessageResult.postValue(
                    Pair(messageId, ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter<SendMessageResponse>(e.toString()))
                )
                trackJumboFailureLogs(e, ChatCoreApiServiceEndPoints.COMPLETE_UPLOAD)
            } finally {
                pendingMediaMessages.remove(messageId)
            }
        }
    }

    override fun onTransformerReady(transformer: MediaTransformer?) {
        this.transformer = transformer
    }

    /**
     * A video of a pending message is processed: its new file replaces the picked one, and the
     * message is uploaded once none of its videos is waiting.
     */
    override fun onMediaProcessed(messageId: String, mediaKey: String, mediaMetaData: MediaMetaData) {
        val pending = pendingMediaMessages[messageId] ?: return
        mediaMetaData.processed = true
        val index = pending.mediaMessages.indexOfFirst { it.key == mediaKey }
        if (index >= 0) {
            val media = pending.mediaMessages[index]
            pending.mediaMessages[index] = media.copy(
                mediaUri = mediaMetaData.output_image_path ?: mediaMetaData.image_path ?: media.mediaUri,
                metadata = mediaMetaData,
                processed = true
            )
        }
        uploadPairState.postValue(Pair(messageId, mediaMetaData))
        if (pending.mediaMessages.none { it.processed == false }) {
            uploadAndSend(messageId)
        }
    }

    override fun onMediaFailed(messageId: String) {
        pendingMediaMessages.remove(messageId) ?: return
        repo.sendMessageResult.postValue(
            Pair(messageId, ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter<SendMessageResponse>("Video processing failed"))
        )
    }

    // ------------------------------------------------------------------------
    // Local messages
    // ------------------------------------------------------------------------

    private fun buildQueueData(
        message: Serializable,
        messageId: String,
        replyData: ReplyData?,
        messageType: String,
        pillId: Int?,
        metadata: HashMap<String, Any?>? = null
    ) = SendMessageQueueData(
        message,
        messageId,
        replyData?.let { ChatDataMapper.toReplyMessageData(it) },
        messageType,
        pillId = pillId,
        metadata = metadata,
        sendingMessageClientData = sendingMessageClientData,
        ownerImage = ChatCoreResourceUtils.getUserProfilePhotoURL()
    )

    /**
     * Keeps the message in the failed-message store until the server accepts it, so it survives
     * a failed send or a closed screen.
     */
    private fun storeUntilSent(queueData: SendMessageQueueData) {
        val conversationId = conversationId ?: return
        repo.saveFailedMessage(
            queueData,
            ChatCoreResourceUtils.getClientId(),
            conversationId,
            ChatCoreResourceUtils.getUserId(),
            ChatCoreResourceUtils.getUserProfilePhotoURL(),
            senderName()
        )
    }

    // The chat_v2 template names the user; other templates name the selected client
    private fun senderName(): String? =
        if (ChatSdkSettings.chatWindowConfig?.templateType == "chat_v2") {
            ChatCoreResourceUtils.getChatCoreInitInterface()?.getUserName()
        } else {
            sendingMessageClientData?.ownerName
        }

    private fun localMessageBody(messageId: String, contentType: String, data: Any): MessageBody =
        MessageBody(
            messageId = messageId,
            timestamp = System.currentTimeMillis(),
            contentType = contentType,
            content = MessageBody.MessageContent(data, 1),
            senderInfo = MessageBody.SenderInfo(
                senderClientId = ChatCoreResourceUtils.getClientId(),
                senderId = ChatCoreResourceUtils.getUserId(),
                senderImage = ChatCoreResourceUtils.getUserProfilePhotoURL(),
                senderName = senderName()
            )
        )

    private fun localMediaMessageBody(messageId: String, mediaMessages: List<MediaMessageQueueData>, text: String?): MessageBody {
        val media = mediaMessages.singleOrNull()
        val metaData = media?.metadata
        val duration = metaData?.duration?.let { MediaAttributes(it) }
        return when (media?.contentType) {
            null -> localMessageBody(
                messageId, MessageBody.CONTENT_TYPE_EMAIL,
                EmailMessageData(
                    items = mediaMessages.map {
                        EmailMessageData.EmailAttachment(
                            it.metadata?.mediaType?.name, it.metadata?.display_name, it.key, it.mediaUri,
                            it.metadata?.duration?.let { seconds -> MediaAttributes(seconds) }
                        )
                    },
                    contentWithoutReplyThread = text
                )
            )
            SupportedContentTypes.IMAGE.value -> localMessageBody(
                messageId, MessageBody.CONTENT_TYPE_IMAGE,
                ImageMessageData(media.mediaUri, media.key, text, metaData?.width, metaData?.height)
            )
            SupportedContentTypes.VIDEO.value -> localMessageBody(
                messageId, MessageBody.CONTENT_TYPE_VIDEO,
                VideoMessageData(media.mediaUri, media.key, text, metaData?.width, metaData?.height, duration)
            )
            SupportedContentTypes.AUDIO.value -> localMessageBody(
                messageId, MessageBody.CONTENT_TYPE_AUDIO,
                AudioMessageData(media.mediaUri, text, media.key, duration)
            )
            else -> localMessageBody(
                messageId, MessageBody.CONTENT_TYPE_DOCUMENT,
                DocumentMessageData(
                    media.mediaUri, text, media.key,
                    DocumentMessageData.DocumentMetadata(metaData?.size),
                    DocumentMessageData.DocumentAttributes(metaData?.display_name)
                )
            )
        }
    }

    /**
     * Maps a local message like a server one and marks it as sending. A message the store already
     * holds, such as a resent bubble, is not added to the window again.
     */
    private fun showLocalMessage(messageBody: MessageBody, replyData: ReplyData?): BaseBubbleData? {
        val item = chatDataMapper.toMessageSectionItem(messageBody) ?: return null
        val bubble = item.chatCollectionData as? BaseBubbleData
        bubble?.deliveryStatus = DeliveryStatus.SENDING
        bubble?.deliveryStatusColor = ChatColorProvider.getStatusIconColor(DeliveryStatus.SENDING)
        replyData?.let { bubble?.replyData = it }
        repo.findMessageSection(item) ?: return bubble
        pairStateTwo.publish(Pair(true, itemsToAppend(listOf(item))))
        return bubble
    }

    private fun <T> MutableLiveData<T>.publish(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else postValue(value)
    }

    companion object {
        const val MESSAGES_PAGE_SIZE = 20
        private const val MQTT_RETRY_BANNER_KEY = 200
        private const val BOT_FAILURE_BANNER_KEY = 500

        /** The command status the window reads for an API call's status: a call still loading is in progress. */
        fun commandStatusOf(status: ChatCoreApiStatus?): ChatCoreApiStatus = when (status) {
            ChatCoreApiStatus.LOADING -> ChatCoreApiStatus.COMMAND_FETCH_IN_PROGRESS
            ChatCoreApiStatus.SUCCESS -> ChatCoreApiStatus.COMMAND_FETCH_COMPLETED
            ChatCoreApiStatus.LOGOUT_USER_ERROR -> ChatCoreApiStatus.COMMAND_NEED_REFRESH
            else -> ChatCoreApiStatus.COMMAND_FETCH_FAILED
        }
    }
}
