/*
 * Starts the feedback page config fetch on the IO dispatcher in viewModelScope, so it ends with
 * the view model and its failures reach FeedbackPageExceptionHandler.
 */
package com.zomato.chatsdk.viewmodels

import androidx.lifecycle.viewModelScope
import com.zomato.chatsdk.chatsdk.FeedbackPageExceptionHandler
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun ChatSDKMainActivityVM.runDeferredApiIfNeeded() {
    // Loads the feedback page config in the background
    viewModelScope.launch(Dispatchers.IO + FeedbackPageExceptionHandler(CoroutineExceptionHandler.Key)) {
        fetchFeedbackPageConfig()
    }
}
