/*
 * Dispatches a tapped ActionItemData. The actionType strings hide_keyboard and dismiss_page are
 * checked first and act on the hosting activity. Otherwise the class of actionData decides the
 * route: navigation and deeplink data go to a ChatGenericListingActivity host, and API-call data
 * triggers a network request.
 */
package com.zomato.chatsdk.chatsdk

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.zomato.chatsdk.activities.ChatGenericListingActivity
import com.zomato.chatsdk.chatcorekit.network.helpers.ChatAPICallOnTapHelper
import com.zomato.chatsdk.chatcorekit.network.response.DeeplinkActionContent
import com.zomato.chatsdk.chatcorekit.network.response.GoToActionData
import com.zomato.chatsdk.chatuikit.helpers.hideKeyboard
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.action.ApiCallActionData
import com.zomato.ui.atomiclib.utils.activity
import com.zomato.ui.lib.data.action.CopyToClipboardData

object ChatActionDispatcher {
    fun handleAction(
        context: Context?,
        actionItemData: ActionItemData?,
    ) {
        val activity = context?.activity()

        // Checked before actionData, so any action data on a keyboard or dismiss action is
        // ignored.
        if (actionItemData?.actionType == "hide_keyboard") {
            activity?.let { it -> it.hideKeyboard(context) }
            return
        }

        if (actionItemData?.actionType == "dismiss_page") {
            activity?.finish()
            return
        }
        when (val actionData = actionItemData?.actionData) {
            is GoToActionData -> {
                // Navigation only happens when the hosting activity is a
                // ChatGenericListingActivity; any other host ignores the action.
                val currentActivity = context.activity()
                (currentActivity as? ChatGenericListingActivity)?.handleActionData(actionItemData)
            }

            is DeeplinkActionContent -> {
                val currentActivity = context.activity()
                (currentActivity as? ChatGenericListingActivity)?.handleActionData(actionItemData)
            }

            is ApiCallActionData -> {
                // Runs regardless of the hosting activity, and always tags the request with screen
                // type "CHAT".
                ChatAPICallOnTapHelper.triggerNetworkCall(
                    screenType = "CHAT",
                    apiCallData = actionData,
                    context = context,
                )
            }

            is CopyToClipboardData -> {
                // Puts the text on the clipboard; a null text copies nothing.
                val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                actionData.text?.let { clipboard?.setPrimaryClip(ClipData.newPlainText("message", it)) }
            }

            else -> {}
        }
    }
}
