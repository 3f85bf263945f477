/*
 * Asks the repository to restart the current issue and publishes the response for observers.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.request.IssueMetaData
import com.zomato.chatsdk.chatcorekit.network.request.SupportedActionTypes

internal suspend fun ChatSDKMainActivityVM.restartIssueBody() {
    // When initData is null, a null conversation context goes into IssueMetaData.
    val response = repo.callGetOrCreateIssue(
        conversationId,
        IssueMetaData(
            initData?.conversationContext
        ),
        SupportedActionTypes.restart
    )
    // postValue lets this run off the main thread.
    restartIssueResult.postValue(response)
}
