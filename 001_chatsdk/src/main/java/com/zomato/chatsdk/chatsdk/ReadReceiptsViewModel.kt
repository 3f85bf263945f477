/*
 * Keeps read receipts for the UI by starting the repository's work in the view model's scope and
 * copying each value from its LiveData into receipts, which pairs a String with the response.
 */
package com.zomato.chatsdk.chatsdk

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.ReadReceiptsResponse
import com.zomato.chatsdk.repositories.ReadReceiptsRepo
import com.zomato.lifecycle.ObserverNullable
import com.zomato.lifecycle.observeForeverNullable
import com.zomato.lifecycle.removeObserverNullable

class ReadReceiptsViewModel(
    val repo: ReadReceiptsRepo,
    val curator: EmptyHolder
) : ViewModel() {

    val receipts = MutableLiveData<Pair<String, ChatCoreBaseResponse<ReadReceiptsResponse>>>()

    /**
     * Lets ViewModelProvider build the view model with its repository. create ignores modelClass
     * and always returns this type.
     */
    class ReadReceiptsViewModelFactory(
        val repo: ReadReceiptsRepo,
        val curator: EmptyHolder
    ) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ReadReceiptsViewModel(repo, curator) as T
        }
    }

    private val receiptsObserver = ObserverNullable<Pair<String, ChatCoreBaseResponse<ReadReceiptsResponse>>?> {
        receipts.value = it
    }

    init {
        repo.startWork(viewModelScope)

        repo.readReceiptsLiveData.observeForeverNullable(receiptsObserver)
    }

    /**
     * Stops copying the repository's receipts and clears its state before the base cleanup when the
     * owning scope ends.
     */
    override fun onCleared() {
        repo.readReceiptsLiveData.removeObserverNullable(receiptsObserver)
        repo.clearState()
        super.onCleared()
    }
}
