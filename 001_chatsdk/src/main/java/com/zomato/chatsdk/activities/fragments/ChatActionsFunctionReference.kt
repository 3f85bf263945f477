/*
 * Exposes the fragment's performActions as a two-argument Kotlin function bound to one fragment,
 * in the shape BottomActionBannerClickListener takes as its callback.
 */
package com.zomato.chatsdk.activities.fragments

import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.repositories.data.ActionOrigin

/**
 * Function reference to ChatMainWindowFragment.performActions bound to a fragment instance.
 */
internal class ChatActionsFunctionReference(
    private val receiver: ChatMainWindowFragment
) : Function2<List<ChatBaseAction>, ActionOrigin, Unit> {
    /**
     * Calls the method directly on the bound receiver.
     */
    override fun invoke(p1: List<ChatBaseAction>, p2: ActionOrigin) {
        receiver.performActions(p1, p2)
    }
}
