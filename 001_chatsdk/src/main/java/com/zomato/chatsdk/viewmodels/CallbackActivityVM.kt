/*
 * Drives the callback screen. start keeps the payload and conversation id, then runs the startup
 * flow: tokens first, then the pub/sub config and the callback session, and finally the MQTT
 * subscription. Sessions from the server, whether from a response or an MQTT message, are posted
 * to sessionLiveData. restart asks for another call, or for a resolved callback a new session;
 * cancelCallback cancels it and lets the screen close. Each request posts a loading response and
 * then its result, and a logged-out user ends the screen with result code 1. The connectivity
 * banner follows the MQTT subscription and the network.
 */
package com.zomato.chatsdk.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zomato.chatsdk.activities.CallbackActivity
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.chatcorekit.network.request.SupportedActionTypes
import com.zomato.chatsdk.chatcorekit.network.response.CallbackSession
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.PubSubConfigResponse
import com.zomato.chatsdk.chatcorekit.network.response.StartCallbackSessionResponse
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatsdk.ErrorStateBannerManager
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.CallbackRepository
import com.zomato.chatsdk.repositories.data.CallbackActivityInitData
import com.zomato.chatsdk.utils.helpers.parseMqttConfig
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.Serializable

class CallbackActivityVM(
    val repository: CallbackRepository,
    /**
     * The screen is the MQTT subscriber for the callback topics.
     */
    val activity: CallbackActivity
) : ViewModel() {

    /**
     * RETRY asks for another call; RESOLVED starts a new session after the callback ended.
     */
    enum class RestartCallbackType {
        RETRY,
        RESOLVED
    }

    val initData = CallbackActivityInitData()

    /**
     * The id the callback session is created for; kept from start, so a retry reuses it.
     */
    var callbackId: String? = null

    /**
     * What the screen was started with, logged when the screen finishes loading.
     */
    val debugInfo = HashMap<String, String>()

    val bannerManager = ErrorStateBannerManager()

    /**
     * The error code of a failed startup step.
     */
    val errorLiveData = MutableLiveData<Int>()
    /**
     * True once the startup flow has finished; the screen shows its sections only then.
     */
    val loadingLiveData = MutableLiveData<Boolean>()
    val sessionLiveData = MutableLiveData<CallbackSession>()
    /**
     * The result code the screen finishes with.
     */
    val resultLiveData = MutableLiveData<Int>()
    /**
     * Whether the connectivity banner is shown.
     */
    val errorVisibleLiveData = MutableLiveData<Boolean>()
    val responseLiveData = MutableLiveData<ChatCoreBaseResponse<*>>()
    val noRetryLiveData = MutableLiveData<ChatCoreBaseResponse<*>>()
    val restartLiveData = MutableLiveData<Pair<ChatCoreBaseResponse<*>?, RestartCallbackType?>>()

    /**
     * Pending banner changes: connectedJob hides the banner after the connected timeout,
     * disconnectedJob shows it after the disconnected timeout.
     */
    var connectedJob: Job? = null
    var disconnectedJob: Job? = null

    private var payloadToken: String? = null
    private var isPaused = false

    /**
     * Null arguments keep the values of an earlier call, so a retry starts the same callback
     * again.
     */
    fun start(payload: Serializable?, conversationId: String?) {
        payload?.let {
            initData.payloadArgs = it
            debugInfo["payload"] = it.toString()
        }
        conversationId?.let {
            initData.conversationId = it
            callbackId = it
            debugInfo["conversation_id"] = it
        }
        initPlugin()
    }

    /**
     * Runs the startup flow; a failed step posts its error code to errorLiveData.
     */
    fun initPlugin() {
        val flowStartTime = System.currentTimeMillis()
        viewModelScope.launch(InitialStartupExceptionHandler(CoroutineExceptionHandler.Key)) {
            runInitialStartupFlow(flowStartTime, this@CallbackActivityVM)
        }
    }

    /**
     * Runs the startup flow again, for instance from the error banner.
     */
    fun retry() {
        initPlugin()
    }

    /**
     * Fetches the pub/sub config again and resubscribes the topics, once the network is back.
     */
    fun refresh() {
        viewModelScope.launch(Dispatchers.IO + MqttReconnectionExceptionHandler(CoroutineExceptionHandler.Key, this)) {
            if (getPubSubConfig().first) resubscribeConversationTopics()
        }
    }

    fun restart(type: RestartCallbackType) {
        val handler = when (type) {
            RestartCallbackType.RETRY -> RetryCallbackExceptionHandler(CoroutineExceptionHandler.Key)
            RestartCallbackType.RESOLVED -> RetryCancelCallbackExceptionHandler(CoroutineExceptionHandler.Key)
        }
        restartLiveData.value = Pair(ChatCoreBaseResponse.loading<Any>(), type)
        viewModelScope.launch(Dispatchers.IO + handler) {
            val response = when (type) {
                RestartCallbackType.RETRY -> repository.requestCallAgain()
                RestartCallbackType.RESOLVED -> repository.createCallbackSession(callbackId, SupportedActionTypes.restart)
            }
            onCallbackResponse(response)
            restartLiveData.postValue(Pair(response, type))
        }
    }

    /**
     * Cancels the callback; on success the screen closes.
     */
    fun cancelCallback() {
        responseLiveData.value = ChatCoreBaseResponse.loading<Any>()
        viewModelScope.launch(Dispatchers.IO + CancelCallbackExceptionHandler(CoroutineExceptionHandler.Key)) {
            val response = repository.cancelCallbackRequest()
            responseLiveData.postValue(response)
        }
    }

    /**
     * The broker confirmed the topics: the connectivity banner is hidden after the connected
     * timeout unless the connection is lost again first.
     */
    fun subscribe(topic: Array<String>) {
        if (topic.isEmpty()) return
        disconnectedJob?.cancel()
        disconnectedJob = null
        connectedJob = viewModelScope.launch { hideConnectedBannerAfterDelay() }
    }

    /**
     * While paused the screen is in the background. Coming back to a loaded screen resubscribes
     * the topics; if the client is not connected, the connectivity banner shows after the
     * disconnected timeout unless the subscription is confirmed first.
     */
    fun setPaused(paused: Boolean) {
        val wasPaused = isPaused
        isPaused = paused
        if (wasPaused && !paused && loadingLiveData.value == true) {
            if (MqttClientProvider.getClient()?.isConnected() != true) {
                connectedJob?.cancel()
                disconnectedJob = viewModelScope.launch { showDisconnectedBannerAfterDelay() }
            }
            resubscribeConversationTopics()
        }
    }

    fun handleSession(session: CallbackSession) {
        sessionLiveData.postValue(session)
    }

    /**
     * Stores the MQTT credentials and the user topic from the config. Returns (success, error
     * code) for the startup flow.
     */
    suspend fun getPubSubConfig(): Pair<Boolean, Int> {
        val response = repository.callGetPubSubConfig()
        if (response.status == ChatCoreApiStatus.SUCCESS) {
            parseMqttConfig(response.data as? PubSubConfigResponse)?.let { (authData, userTopic) ->
                initData.mqttAuthData = authData
                initData.userMqttConfig = userTopic
            }
        } else if (response.status == ChatCoreApiStatus.LOGOUT_USER_ERROR) {
            resultLiveData.postValue(1)
        }
        return Pair(response.status == ChatCoreApiStatus.SUCCESS, response.error?.code ?: -1)
    }

    /**
     * Creates the callback session, or fetches the one already running, and shows it.
     */
    suspend fun getCallbackConversation(callbackId: String?): Pair<Boolean, Int> {
        val response = repository.createCallbackSession(callbackId, SupportedActionTypes.create)
        onCallbackResponse(response)
        return Pair(response.status == ChatCoreApiStatus.SUCCESS, response.error?.code ?: -1)
    }

    /**
     * Asks the host for a payload token for the payload the screen was opened with. Without a
     * payload there is nothing to ask for, and the step fails.
     */
    suspend fun fetchPayloadTokenApiJob(): Pair<Boolean, Int> {
        var errorCode = -1
        val payloadArgs = initData.payloadArgs
        if (payloadToken == null && payloadArgs != null) {
            val tokenData = ChatSdk.sdkInitInterface?.fetchPayloadToken(payloadArgs, null)
            payloadToken = tokenData?.payloadToken
            errorCode = tokenData?.httpCode ?: -1
        }
        ChatCoreResourceUtils.setPayloadToken(payloadToken)
        return Pair(!payloadToken.isNullOrEmpty() || errorCode in 200..299, errorCode)
    }

    private fun onCallbackResponse(response: ChatCoreBaseResponse<*>) {
        when (response.status) {
            ChatCoreApiStatus.SUCCESS -> (response.data as? StartCallbackSessionResponse)?.callbackSession?.let { handleSession(it) }
            ChatCoreApiStatus.LOGOUT_USER_ERROR -> resultLiveData.postValue(1)
            else -> Unit
        }
    }

    /**
     * Ignores modelClass and always builds CallbackActivityVM with the given repository and
     * screen.
     */
    class Factory(
        private val repository: CallbackRepository,
        private val activity: CallbackActivity
    ) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            CallbackActivityVM(repository, activity) as T
    }
}
