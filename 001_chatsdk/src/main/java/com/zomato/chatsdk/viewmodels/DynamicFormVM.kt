/*
 * Validates and submits a dynamic form shown in a bottom sheet, whose file fields upload through a
 * media upload repository. On creation the repository starts work in viewModelScope, the form
 * helper receives that scope, and the helper's upload observer watches the repository until
 * onCleared removes it. submitForm stops on invalid input and retries uploads while files are
 * still pending. Otherwise it writes the form responses into the request action's body, then
 * either forwards the button action or launches the request itself after publishing a loading
 * RequestAction.
 */
package com.zomato.chatsdk.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.FormBottomSheetData
import com.zomato.chatsdk.chatcorekit.network.response.RequestActionContent
import com.zomato.chatsdk.chatsdk.ChatFormMapper
import com.zomato.chatsdk.chatsdk.ChatRequestExceptionHandler
import com.zomato.chatsdk.repositories.data.ActionOrigin
import com.zomato.chatsdk.repositories.data.RequestAction
import com.zomato.chatsdk.repositories.shared.ChatDynamicFormMediaUploadHelperImpl
import com.zomato.lifecycle.observeForeverNullable
import com.zomato.lifecycle.removeObserverNullable
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DynamicFormVM(
    val mediaUploadRepository: ChatDynamicFormMediaUploadHelperImpl
) : ViewModel() {
    /**
     * The helper shares the repository, so validation and upload retries work on the same ticket
     * forms that submitForm reads.
     */
    val formHelper = ChatDynamicFormHelperImpl(mediaUploadRepository)
    var formData: FormBottomSheetData? = null
    val requestActionLiveData = MutableLiveData<RequestAction>()
    val actionLiveData = MutableLiveData<ChatBaseAction>()

    init {
        mediaUploadRepository.startWork(viewModelScope)
        // onQueueIdle does nothing here; the helper only needs the scope for its coroutines.
        formHelper.interaction = object : ChatDynamicFormHelperImpl.Interaction {
            override fun onQueueIdle() {}
            override val scope: CoroutineScope get() = viewModelScope
        }
        // observeForever has no lifecycle owner, so the observer stays registered until onCleared
        // removes it.
        mediaUploadRepository.mediaUploads.observeForeverNullable(formHelper.fileUploadObserver)
    }

    fun submitForm(data: FormBottomSheetData?, forwardOnly: Boolean) {
        val buttonAction = data?.bottomButton?.buttonAction
        // An invalid form returns at once and posts nothing to either live data.
        val isValid = formHelper.validateForm()
        if (!isValid) return

        // Only the first element of the returned pair is used. Any pending file triggers a retry
        // instead of a submit, so the form must be submitted again once uploads finish.
        val pendingFiles = ChatFormMapper.collectPendingFiles(mediaUploadRepository.ticketForms).first
        if (pendingFiles.isNotEmpty()) {
            formHelper.retryFailedUploads()
        } else {
            val action = buttonAction?.content
            // Only a button of type "request" whose content is a RequestActionContent is handled;
            // any other action makes the submit do nothing.
            if (buttonAction?.type == "request" &&
                action is RequestActionContent
            ) {
                // The body is created when null and then changed in place, so a repeated submit
                // overwrites form_response on the same action.
                if (action.body == null)
                    action.body = HashMap()
                action.body?.run {
                    put(
                        "form_response",
                        ChatFormMapper.buildFormResponses(mediaUploadRepository.ticketForms)
                    )

                    // internalMessageId is added only when the sheet data carries an associated
                    // message id.
                    data?.associatedMessageId?.run {
                        put("internalMessageId", this)
                    }
                }

                // With forwardOnly, the filled-in button action is handed to observers to execute,
                // and no request is launched here.
                if (forwardOnly) {
                    actionLiveData.postValue(buttonAction)
                } else {
                    val requestAction = RequestAction(
                        action,
                        ChatCoreBaseResponse.loading(),
                        ActionOrigin.BOTTOM_SHEET_TYPE_FORM,
                        null
                    )
                    val exceptionHandler = ChatRequestExceptionHandler(CoroutineExceptionHandler, this, requestAction)
                    // Setting value synchronously shows the loading state before the coroutine
                    // starts; setValue must run on the main thread.
                    requestActionLiveData.value = requestAction

                    // The request runs on the IO dispatcher, and its exceptions go to the handler
                    // built with this view model and the same RequestAction.
                    viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
                        callDynamicChatRequest(action, requestAction)
                    }
                }
            }
        }
    }

    override fun onCleared() {
        // The observer is detached before the repository state is cleared.
        mediaUploadRepository.mediaUploads.removeObserverNullable(formHelper.fileUploadObserver)
        mediaUploadRepository.clearState()
        super.onCleared()
    }

    class DynamicFormVMFactory(private val mediaUploadRepository: ChatDynamicFormMediaUploadHelperImpl) :
        ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            DynamicFormVM(mediaUploadRepository) as T
    }
}
