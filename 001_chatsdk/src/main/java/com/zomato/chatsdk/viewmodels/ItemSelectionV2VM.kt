/*
 * Drives the item-selection screen: it loads a page from the repository and tracks whether the
 * user may continue. fetchPage posts a loading state, then fetches on the IO dispatcher and posts
 * either the data or an error response built by ItemSelectionExceptionHandler. The continue flag
 * is derived from the repository's option stepper values. The view model is also a CoroutineScope
 * whose context adds a tracking-only handler to viewModelScope's context.
 */
package com.zomato.chatsdk.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.FetchPageResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.repositories.ItemSelectionV2Repo
import com.zomato.chatsdk.utils.helpers.trackJumboFailureLogs
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ItemSelectionV2VM(
    val repo: ItemSelectionV2Repo
) : ViewModel(), CoroutineScope {
    val fetchPageResponse = MutableLiveData<ChatCoreBaseResponse<FetchPageResponse>>()
    val selectedPairLiveData = MutableLiveData<Pair<Long, Int>>()
    val textLiveData = MutableLiveData<String>()

    val continueEnabled = MutableLiveData<Boolean>()

    /**
     * Coroutines launched on this view model as a scope share viewModelScope's job, so they are
     * cancelled with it, and uncaught failures there are only tracked.
     */
    private val viewModelContext = viewModelScope.coroutineContext + ItemSelectionTopLevelHandler(
        CoroutineExceptionHandler
    )

    init {
        repo.startWork(viewModelScope)
    }

    override val coroutineContext: CoroutineContext
        get() = viewModelContext

    fun fetchPage(questionId: String, conversationId: String, params: HashMap<String, String>?) {
        // Observers see the loading state before the fetch starts, so any later data or error
        // replaces it.
        fetchPageResponse.postValue(ChatCoreBaseResponse.loading())
        // Launched on viewModelScope with its own handler rather than on this scope, so a fetch
        // failure turns into an error response instead of only being tracked.
        viewModelScope.launch(
            Dispatchers.IO
                    + ItemSelectionExceptionHandler(CoroutineExceptionHandler, this)
        ) {
            val data = repo.fetchData(questionId, conversationId, params)
            fetchPageResponse.postValue(data)
        }
    }

    public override fun onCleared() {
        repo.clearState()
        super.onCleared()
    }

    // Enabled once any option has a non-zero stepper value.
    fun updateContinueEnabled() {
        // A missing option list counts as disabled; for example steppers [0, 2] enable continue,
        // while [0, 0] do not.
        val enabled = repo.options?.any {
            ItemSelectionV2Repo.getStepperCurrValue(it) != 0
        } ?: false
        // setValue is used here, so this must be called on the main thread.
        continueEnabled.value = enabled
    }

    class Factory(val repo: ItemSelectionV2Repo) :
        ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ItemSelectionV2VM(repo) as T
    }

    class ItemSelectionExceptionHandler(
        key: CoroutineContext.Key<*>,
        private val viewModel: ItemSelectionV2VM
    ) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // The exception text becomes an internal-error response, which replaces the loading
            // state posted earlier.
            val baseResponse =
                ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter<FetchPageResponse>(exception.toString())
            trackJumboFailureLogs(exception, ChatCoreApiServiceEndPoints.FETCH_PAGE)
            viewModel.fetchPageResponse.postValue(baseResponse)
        }
    }

    class ItemSelectionTopLevelHandler(
        key: CoroutineContext.Key<*>
    ) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Only tracks the failure under this page name; no LiveData is updated.
            trackTopLevelCoroutineException(exception, mPageName = "ItemSelectionV2VM")
        }
    }
}
