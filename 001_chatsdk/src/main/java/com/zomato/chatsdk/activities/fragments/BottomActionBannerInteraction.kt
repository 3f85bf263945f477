/*
 * Forwards a bottom action banner's button click to the fragment as a one-item action list tagged
 * with the toast action origin.
 */
package com.zomato.chatsdk.activities.fragments

import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatuikit.snippets.BottomActionBannerSnippet.BottomActionBannerSnippetInteraction
import com.zomato.chatsdk.repositories.data.ActionOrigin

/**
 * Interaction for bottom action banners.
 */
internal class BottomActionBannerInteraction(
    private val fragment: ChatMainWindowFragment
) : BottomActionBannerSnippetInteraction {
    /**
     * The payload arrives untyped, and anything that is not a ChatBaseAction, null included, is
     * ignored.
     */
    override fun onButtonClicked(data: Any?) {
        (data as? ChatBaseAction)?.let { action ->
            fragment.performActions(
                listOf(action),
                ActionOrigin.TOAST_ACTION
            )
        }
    }
}
