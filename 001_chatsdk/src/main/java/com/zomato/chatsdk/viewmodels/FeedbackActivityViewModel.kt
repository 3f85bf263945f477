/*
 * Runs the customer-feedback screen's state: the repository's submit and form results are exposed
 * directly, and a chosen rating is written back into the repository's feedback model. Construction
 * starts repository work on the view model's scope, and clearing the view model resets the
 * repository. A separate token step fetches an access token on a background thread, picking the
 * source by ticketing flow, and reports success through a LiveData. Failures in that step go to a
 * dedicated exception handler that only tracks them, so accessTokenResult gets no value in that
 * case.
 */
package com.zomato.chatsdk.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zomato.chatsdk.chatcorekit.network.response.CSATForm
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.FeedbackRating
import com.zomato.chatsdk.chatcorekit.network.response.QuestionsAndTags
import com.zomato.chatsdk.chatcorekit.network.response.SubmitCSATResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.repositories.FeedbackActivityRepo
import com.zomato.chatsdk.utils.helpers.fetchAndSaveAccessToken
import com.zomato.chatsdk.utils.helpers.getAccessTokenForExternalClient
import com.zomato.chatsdk.utils.helpers.trackTopLevelCoroutineException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class FeedbackActivityViewModel(val repo: FeedbackActivityRepo) : ViewModel() {

    /**
     * These are the repository's own LiveData instances, not copies, so whatever the repository
     * posts is what the screen observes.
     */
    val submitResponse: MutableLiveData<ChatCoreBaseResponse<SubmitCSATResponse>> = repo.submitCsatResult
    val csatFormResponse: MutableLiveData<ChatCoreBaseResponse<CSATForm>> = repo.csatFormResult
    val questionsAndTags = MutableLiveData<QuestionsAndTags>()

    val ratingSelected = MutableLiveData<Boolean>()

    val accessTokenResult = MutableLiveData<Boolean>()

    init {
        // Ties repository work to viewModelScope, so it is cancelled when the view model is
        // cleared.
        repo.startWork(viewModelScope)
    }

    // Matches the rating by its numeric id first, then falls back to the string rating id.
    fun selectRating(pair: Pair<Int?, String?>?) {
        try {
            // A null pair makes this throw, which the catch below logs, so a null selection
            // changes nothing in the repository.
            pair!!.let {
                // Set only when both the feedback and its questionnaire exist; the string lookup
                // below runs only while it stays false.
                var isIdPresent = false
                pair.first?.let {
                    val questionnaire = repo.feedback?.questionnaire
                    if (repo.feedback != null && questionnaire != null) {
                        isIdPresent = true
                        // single throws if no rating or more than one rating has this id, leaving
                        // the previous selection in place.
                        repo.feedback?.selectedFeedbackRating =
                                questionnaire.single { res -> res.id == it }
                    }
                }
                if (!isIdPresent) {
                    pair.second?.let { feedbackRatingId ->
                        val questionnaire = repo.feedback?.questionnaire
                        if (repo.feedback != null && questionnaire != null) {
                            isIdPresent = true
                            repo.feedback?.selectedFeedbackRating =
                                    questionnaire.single { res -> res.feedbackRatingId == feedbackRatingId }
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
            // Lookup failures are only logged; the caller is not told the rating was not applied.
            ZChatSDKLogger.logAndPrintException(ex)
        }
        // Set to true on every call, even when no rating was matched, so observers react to the
        // attempt rather than to a successful match.
        ratingSelected.value = true
    }

    fun getSelectedRating(): FeedbackRating? {
        return repo.feedback?.selectedFeedbackRating
    }

    override fun onCleared() {
        // Repository state is reset before the base cleanup runs.
        repo.clearState()
        super.onCleared()
    }

    class Factory(val repo: FeedbackActivityRepo) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored; this factory always builds this view model, which is why the
            // cast is unchecked.
            return FeedbackActivityViewModel(repo) as T
        }
    }

    fun startInitialFlow() {
        // The handler is keyed on CoroutineExceptionHandler.Key, so it becomes this coroutine's
        // exception handler and catches failures from the awaited token fetch.
        viewModelScope.launch(FeedbackExceptionHandler(CoroutineExceptionHandler)) {
            val tokenFetched = async(Dispatchers.IO) {
                // Only the first element of each helper's returned pair is kept as the result.
                return@async if(!ChatCoreApiServiceEndPoints.isOmniTicketingFlow()) {
                    fetchAndSaveAccessToken().first
                } else {
                    getAccessTokenForExternalClient(null).first
                }
            }.await()

            // postValue is used because the result is delivered from a coroutine rather than
            // through direct main-thread setValue.
            accessTokenResult.postValue(tokenFetched)
        }
    }

    /**
     * The key passed in decides which context slot this element fills.
     */
    class FeedbackExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            trackTopLevelCoroutineException(exception, mPageName = "get_token_for_feedback_flow")
        }

    }
}
