/*
 * Drives a new-ticket screen: startInitialFlow runs two stages one after the other, each made of
 * two concurrent IO calls (access and payload tokens, then ticket form and app config). It posts
 * errorCode when a stage fails and loaded once both pass. Form state lives in
 * repository.mediaUploadHelper, which formHelper shares and observes from init until onCleared.
 * Raising a ticket starts in onFormResumed, and pendingRaise defers it until onQueueIdle sees no
 * files left to upload. Results reach the screen through LiveData fields, mostly posted from
 * background threads.
 */
package com.zomato.chatsdk.viewmodels

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.MediaFileUploadData
import com.zomato.chatsdk.chatcorekit.network.response.NewTicketFormApiData
import com.zomato.chatsdk.chatcorekit.network.response.RaiseTicketResponse
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatsdk.ChatFormMapper
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.CoroutineErrorHandler2
import com.zomato.chatsdk.chatuikit.helpers.getFullTimeString
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.TicketRepository
import com.zomato.chatsdk.utils.helpers.evaluateStepZeroResults
import com.zomato.chatsdk.utils.helpers.fetchAndSaveAccessToken
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import com.zomato.chatsdk.viewmodels.helpers.MediaUploadProgressData
import com.zomato.lifecycle.observeForeverNullable
import com.zomato.lifecycle.removeObserverNullable
import java.io.Serializable
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class NewTicketActivityVM(repo: TicketRepository) : ViewModel() {

    /**
     * Built on the same repo as the view model, so formHelper and this class read and write the
     * same mediaUploadHelper ticket forms.
     */
    val formHelper = ChatDynamicFormHelperImpl(repo)
    val repository = repo
    val errorCode: MutableLiveData<Int> = MutableLiveData()
    val loaded: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Posted with 1 whenever the form or config call returns LOGOUT_USER_ERROR; both run in the
     * same stage, so one startup can post it twice.
     */
    val logoutEvent: MutableLiveData<Int> = MutableLiveData()
    val raiseTicketResult: MutableLiveData<ChatCoreBaseResponse<RaiseTicketResponse>> = MutableLiveData()
    val uploadProgress: MutableLiveData<MediaUploadProgressData> = MutableLiveData()
    val newTicketForm: MutableLiveData<NewTicketFormApiData> = MutableLiveData()

    /**
     * Returns (success, error code) for evaluateStepZeroResults, with -1 as the code when the
     * response or its error is null. Forms are handed to mediaUploadHelper before newTicketForm is
     * posted, so observers of the form already find them set.
     */
    private suspend fun getNewTicketForm(): Pair<Boolean, Int> {
        val ticketForm = repository.getNewTicketForm()
        when (ticketForm?.status) {
            ChatCoreApiStatus.SUCCESS -> {
                ticketForm.data.also {
                    repository.mediaUploadHelper.setTicketForms(it?.form?.forms)
                    newTicketForm.postValue(it)
                }
            }
            ChatCoreApiStatus.LOGOUT_USER_ERROR -> logoutEvent.postValue(1)
            else -> { }
        }
        return Pair(ticketForm?.status == ChatCoreApiStatus.SUCCESS,
            ticketForm?.error?.code ?: -1)
    }

    /**
     * On success, remote configs are applied to the global ChatSdkSettings; the pair follows the
     * same contract as getNewTicketForm.
     */
    private suspend fun getAppConfig(): Pair<Boolean, Int> {
        val appConfig = repository.getAppConfig()
        when (appConfig?.status) {
            ChatCoreApiStatus.SUCCESS -> {
                val msgInfoPanelEnabledOnChatInit = ChatSdkSettings.messageInfoEnabled
                ChatSdkSettings.applyAppConfigs(appConfig.data?.appConfigs)
            }
            ChatCoreApiStatus.LOGOUT_USER_ERROR -> logoutEvent.postValue(1)
            else -> { }
        }
        return Pair(appConfig?.status == ChatCoreApiStatus.SUCCESS,
            appConfig?.error?.code ?: -1)
    }

    /**
     * Nothing changes when validation fails. collectPendingFiles yields (files still to upload,
     * total file count). With files pending, progress is shown with retry hidden, and pendingRaise
     * stays true so onQueueIdle raises the ticket once the queue drains. Because uploadProgress is
     * set with value, this must run on the main thread.
     */
    fun onFormResumed() {
        if (!formHelper.validateForm()) return
        pendingRaise = true
        val pending = ChatFormMapper.collectPendingFiles(repository.mediaUploadHelper.getTicketForms())
        if (pending.first.isNotEmpty()) {
            uploadProgress.value = buildUploadProgress(pending).apply {
                hasError = false
            }
            formHelper.retryFailedUploads()
        } else if (pendingRaise) {
            pendingRaise = false
            // Loading is posted before the IO call so the screen can show it while the ticket is
            // raised.
            raiseTicketResult.postValue(ChatCoreBaseResponse.loading())
            viewModelScope.launch(Dispatchers.IO + CoroutineErrorHandler2(CoroutineExceptionHandler.Key)) {
                val responses = ChatFormMapper.buildFormResponses(repository.mediaUploadHelper.getTicketForms())
                val result = repository.raiseTicket(responses)
                raiseTicketResult.postValue(result)
            }
        }
    }

    /**
     * Undoes the observeForeverNullable from init, then clears repository state before the base
     * cleanup.
     */
    override fun onCleared() {
        removeObserverNullable(repository.mediaUploadHelper.getMediaUploads(), formHelper.fileUploadObserver)
        repository.clearState()
        super.onCleared()
    }

    /**
     * Incremented on every startInitialFlow call and reported in the loaded log, so a retried
     * startup logs a count above 1.
     */
    var loaderCount = 0
    /**
     * Catches exceptions escaping the startup coroutine or its async children and reports them
     * under the startup tag.
     */
    class TopLevelExceptionHandler: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.trackTopLevelCoroutineException(tag = "new_ticket_initial_startup_flow")
        }
    }

    /**
     * Cached across startups: the token is fetched only while it is null and an input exists, and
     * later calls reuse it. A reused token or a missing input leaves the code at -1. For example,
     * a cached non-empty token gives (true, -1). setPayloadToken runs every time, so resource
     * utils always hold the cached value, null included.
     */
    var payloadToken: String? = null
    private suspend fun fetchPayloadToken(payloadInput: Serializable?, payloadBundle: Bundle?): Pair<Boolean, Int> {
        var errorCode = -1
        if (payloadToken == null && payloadInput != null) {
            val payloadTokenResponse         = ChatSdk.sdkInitInterface?.fetchPayloadToken(payloadInput, payloadBundle)
            payloadToken = payloadTokenResponse?.payloadToken
            errorCode = payloadTokenResponse?.httpCode ?: -1
        }
        ChatCoreResourceUtils.setPayloadToken(payloadToken)
        return Pair(!payloadToken.isNullOrEmpty() || errorCode in 200..299, errorCode)
    }
    /**
     * Kept so a later startInitialFlow call with null arguments reuses the earlier input and
     * bundle.
     */
    var payloadInput: Serializable? = null
    var payloadBundle: Bundle? = null
    /**
     * onQueueIdle does nothing until this is true.
     */
    var ready = false
    var pendingRaise = false
    /**
     * Example: 2 pending of 5 gives uploaded 3 of 5. Retry shows only when 3 < 5, no upload is
     * running and mediaTransformer is null. With nothing pending, uploaded equals total and retry
     * stays hidden.
     */
    fun buildUploadProgress(pending: Pair<List<MediaFileUploadData>, Int>): MediaUploadProgressData {
        val pendingCount = pending.first.size
        val uploadedCount = pending.second - pendingCount
        val totalFiles = pending.second
        val showRetry = uploadedCount < totalFiles &&
                !formHelper.isUploading &&
                formHelper.mediaTransformer == null
        return MediaUploadProgressData(uploadedCount, totalFiles, showRetry)
    }

    // Step 0 fetches the access and payload tokens, step 1 loads the ticket form and the app config.
    fun startInitialFlow(payloadInput: Serializable?, payloadBundle: Bundle?) {
        // Null arguments never overwrite values stored by an earlier call.
        payloadInput?.let { this.payloadInput = it }
        payloadBundle?.let { this.payloadBundle = it }
        val startTime = System.currentTimeMillis()
        val initTimeStamp = "current_time" to startTime.toString()
        ZChatSDKLogger.trackJumboLogs("LOADER_VISIBLE", hashMapOf(initTimeStamp))
        ++loaderCount
        // Stage 1 starts only after awaitAll has both stage 0 results, and any failure stops the
        // flow.
        viewModelScope.launch(TopLevelExceptionHandler()) {
            val accessTokenDeferred = async(Dispatchers.IO) {
                fetchAndSaveAccessToken()
            }
            val payloadTokenDeferred = async(Dispatchers.IO) {
                fetchPayloadToken(this@NewTicketActivityVM.payloadInput, this@NewTicketActivityVM.payloadBundle)
            }
            val firstStageChecks = awaitAll(accessTokenDeferred, payloadTokenDeferred)
            // The first value of the combined result picks the stage name; the second is posted as
            // the error code.
            val current = evaluateStepZeroResults(firstStageChecks)
            val stage = if (current.first) "STEP_0_DONE" else "STEP_0_FAILED"

            val timeTakenElapsed = System.currentTimeMillis()
            val timeStamp = "current_time" to timeTakenElapsed.toString()
            // For stage 0, time_taken and total_time_since_start are both measured from startTime,
            // since the stage starts at init.
            val timeTaken = "time_taken" to (timeTakenElapsed - startTime).toString()
            val timeTakenFromInit = "total_time_since_start" to (timeTakenElapsed - startTime).toString()
            ZChatSDKLogger.trackJumboLogs(stage, hashMapOf(timeStamp, timeTaken, timeTakenFromInit))

            // On failure, stage 1 never runs and loaded is never posted.
            if (stage == "STEP_0_FAILED") {
                errorCode.postValue(current.second)
                return@launch
            }

            // Stage 1 timing begins where stage 0 logging ended, so its time_taken excludes stage
            // 0.
            val stepOneStart = timeTakenElapsed
            val ticketFormDeferred = async(Dispatchers.IO) {
                getNewTicketForm()
            }
            val getAppConfigDeferred = async(Dispatchers.IO) {
                getAppConfig()
            }
            val apiChecks = awaitAll(ticketFormDeferred, getAppConfigDeferred)
            val apiCurrent = evaluateStepZeroResults(apiChecks)
            val apiStage = if (apiCurrent.first) "STEP_1_DONE" else "STEP_1_FAILED"

            val stepOneEnd = System.currentTimeMillis()
            val stepOneCurrentTime = "current_time" to stepOneEnd.toString()
            val stepOneTimeTaken = "time_taken" to (stepOneEnd - stepOneStart).toString()
            val stepOneTimeSinceStart = "total_time_since_start" to (stepOneEnd - startTime).toString()
            ZChatSDKLogger.trackJumboLogs(apiStage, hashMapOf(stepOneCurrentTime, stepOneTimeTaken, stepOneTimeSinceStart))


            if (apiStage == "STEP_1_FAILED") {
                errorCode.postValue(apiCurrent.second)
                return@launch
            }

            // Reached only when both stages succeed.
            loaded.postValue(true)
            ZChatSDKLogger.trackJumboLogs(
                "NEW_TICKET_WINDOW_LOADED",
                timeTaken = getFullTimeString(System.currentTimeMillis() - startTime),
                loaderCount = loaderCount.toString()
            )

        }
    }

    /**
     * Ignores modelClass and always builds NewTicketActivityVM with the given repo, cast to T.
     */
    class NewTicketActivityVMFactory(
        val repo: TicketRepository) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return NewTicketActivityVM(repo) as T
        }
    }

    /**
     * Repository work runs in viewModelScope, so it is cancelled when the view model is cleared.
     */
    init {
        repository.startWork(viewModelScope)
        formHelper.interaction = object : ChatDynamicFormHelperImpl.Interaction {
            // Recomputes progress each time the upload queue goes idle. When nothing is pending
            // and a raise is waiting, the flag is cleared before launching, so a later idle
            // callback cannot raise the ticket a second time.
            override fun onQueueIdle() {
                if (!ready) return
                val pending = ChatFormMapper.collectPendingFiles(repository.mediaUploadHelper.getTicketForms())
                uploadProgress.value = buildUploadProgress(pending)
                if (pending.first.isEmpty() && pendingRaise) {
                    pendingRaise = false
                    raiseTicketResult.postValue(ChatCoreBaseResponse.loading())
                    viewModelScope.launch(Dispatchers.IO + CoroutineErrorHandler2(CoroutineExceptionHandler.Key)) {
                        val responses = ChatFormMapper.buildFormResponses(repository.mediaUploadHelper.getTicketForms())
                        val result = repository.raiseTicket(responses)
                        raiseTicketResult.postValue(result)
                    }
                }
            }

            override val scope: CoroutineScope get() = viewModelScope
        }
        // Observed forever because a view model has no lifecycle owner; onCleared removes this
        // observer.
        observeForeverNullable(repository.mediaUploadHelper.getMediaUploads(), formHelper.fileUploadObserver)
    }
}
