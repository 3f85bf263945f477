/*
 * Relays participant-list responses from a ParticipationInfoRepo to the UI. The ViewModel starts
 * the repo's work in viewModelScope and copies every value, null included, from the repo's
 * LiveData into its own. It clears the repo when it is itself cleared, and the factory injects the
 * same repo into each instance.
 */
package com.zomato.chatsdk.chatsdk

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.ParticipantList
import com.zomato.chatsdk.repositories.ParticipationInfoRepo
import com.zomato.lifecycle.observeForeverNullable

class ParticipantsViewModel(
    val repository: ParticipationInfoRepo
) : ViewModel() {
    val participantListResponse = MutableLiveData<ChatCoreBaseResponse<ParticipantList>>()

    private val participantInfoObserver = Observer<ChatCoreBaseResponse<ParticipantList>?> {
        participantListResponse.value = it
    }

    init {
        repository.startWork(viewModelScope)
        repository.participantInfoLiveData.observeForever(participantInfoObserver)
    }

    /**
     * Repo cleanup runs before super.onCleared, and the framework cancels viewModelScope when the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        repository.participantInfoLiveData.removeObserver(participantInfoObserver)
        repository.clearState()
        super.onCleared()
    }

    class ParticipantsViewModelFactory(
        val repository: ParticipationInfoRepo
    ) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ParticipantsViewModel(repository) as T
    }
}
