/*
 * A download view model that refreshes a message's media URL using the conversation id from its
 * init data.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.repositories.ChatSDKMainActivityRepo
import com.zomato.chatsdk.repositories.data.ChatSDKMainActivityInitData
import com.zomato.chatsdk.viewmodels.DownloadVMImpl

class ChatMainActivityVM(
    val repo: ChatSDKMainActivityRepo,
    val initData: ChatSDKMainActivityInitData?
) : DownloadVMImpl(repo) {

    override fun onInternalMessageId(internalMessageId: String) {
        val oidForDownload = initData?.conversationId
        // Nothing is refreshed when the init data or its conversation id is null.
        if (initData != null && oidForDownload != null) {
            repo.refreshMediaUrlForMessageId(oidForDownload, internalMessageId)
        }
    }
}
