/*
 * Handles dialog clicks for CallbackActivity: positive cancels the callback through its view model
 * if one exists, neutral only dismisses the dialog.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.activities.CallbackActivity

class CallbackDialogListener(@JvmField val activity: CallbackActivity) :
    ChatSDKDialogFragment.CallbackDialogListener {
    override fun onPositiveClick(dialog: ChatSDKDialogFragment) {
        activity.viewModel?.cancelCallback()
    }

    override fun onNeutralClick(dialog: ChatSDKDialogFragment) {
        dialog.dismiss()
    }
}
