/*
 * Handles the retry button on the listing's no-content view. It logs the tap, clears the retry
 * state, and shows a loader if the listing has not loaded. It then opens the OS lite form or asks
 * the view model to retry. If the fragment is detached or its activity is finishing or destroyed,
 * it stops after the UI reset.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView

class RetryInteraction(private val listingFragment: ChatGenericListingFragment): ChatSDKNoContentView.ChatSDKNoContentViewInteraction {
    override fun onCenterButtonClicked() {
        ZChatSDKLogger.trackJumboLogs(
            "RETRY_SCREEN_BUTTON_CLICKED",
            hashMapOf("screen_name" to "chat_screen")
        )
        listingFragment.setRetryState(false, false)

        val vm = listingFragment.chatGenericListingVM
        if (vm.listingLoaded.value != true) {
            listingFragment.setLoaderVisible(true)
        }

        val fragment = listingFragment.takeIf { it.isAdded } ?: return
        val ctx = fragment.activity ?: return
        val activity = ctx.takeIf { !it.isFinishing && !it.isDestroyed } ?: return
        if (listingFragment.chatGenericListingVM.osLiteFormEnabled) {
            launchOsLiteForm(activity, null)
        } else {
            // On the retry path, the loader shown above is hidden again just before retry runs.
            listingFragment.setLoaderVisible(false)
            listingFragment.chatGenericListingVM.initiateStartupFlow()
        }
    }

    override fun onBottomButtonClicked() { }

}
