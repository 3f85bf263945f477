/*
 * Handles the user's interactions with the main chat window: taps on message bubbles, header icons
 * and buttons, expanding images, and results returned from screens it launched. A bubble tap shows
 * either the bubble's own popup or a resend/delete dialog for a failed message. Header actions are
 * sent to performActions with an ActionOrigin that tells the shared action pipeline how to show
 * progress. The lateinit views must be assigned before these callbacks run, because several of
 * them use the views directly. viewModel and listener are optional, and every call through them is
 * skipped when they are null.
 */
package com.zomato.chatsdk.activities.fragments

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ExpandedImageActivity
import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatcorekit.network.response.ChatPopupMenuData
import com.zomato.chatsdk.chatcorekit.network.response.ChatSessionPubSubChannel
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.getMetaDataForChatAction
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.helpers.addWithoutNullValues
import com.zomato.chatsdk.chatuikit.helpers.hideKeyboard
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.repositories.data.ActionOrigin
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.views.FeedbackRateView
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.AlertPopupUtils
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.atomiclib.utils.setTextData
import java.lang.ref.WeakReference

class ChatMainWindowFragment :
    BaseChatFragment(),
    ChatNoContentViewHost,
    WindowInsetsHandler,
    MqttSubscriber,
    ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {
    /**
     * Must be assigned before a result for request 699 arrives, since that path scrolls it;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var chatWindow: ChatWindow
    lateinit var progressBar: ProgressBar
    /**
     * openExpandedImage reads its visibility to decide whether the input bar joins the
     * shared-element transition.
     */
    lateinit var inputLayout: FrameLayout
    lateinit var feedbackRateView: FeedbackRateView
    /**
     * Both are reached only through safe calls, so when one is unset the related action quietly
     * does nothing.
     */
    var viewModel: ChatSDKMainActivityVM? = null
    var listener: ActionListener? = null

    /**
     * A bubble that carries a left-icon popup shows only that popup; every other click is treated
     * as a tap on a failed message and opens the resend dialog.
     */
    override fun onBubbleClicked(chatBubble: BaseBubbleData) {
        val leftIconData = chatBubble.bubbleLeftIconPopUp
        if (leftIconData != null) {
            ZChatSDKLogger.trackJumboLogs("CLICKED_BUBBLE_LEFT_ICON", messageId = chatBubble.messageId)
            AlertPopupUtils.showAlertPopupSafely(
                leftIconData,
                context,
                {
                    onLeftIconPopupDismissed(chatBubble, it)
                }
            )
        } else {
            ZChatSDKLogger.trackJumboLogs("CLICKED_RETRY_FAILED_MESSAGES", messageId = chatBubble.messageId)
            // Sets only the positive button's label, which reads okay instead of resend when this
            // is false; the click is still handed to onDialogRetryClick either way.
            val canBeResent = canResendMessage(chatBubble)
            // Without an attached context no dialog is shown.
            context?.let {
                val dialog = Dialog(it)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_resend)
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                val messageBoxTV =
                    dialog.findViewById<View>(R.id.resend_dialog_message_box) as ZTextView
                messageBoxTV.setTextData(
                    ZTextData.create(
                        textSize = 14,
                        text = resources.getString(R.string.chat_sdk_message_not_sent_warning),
                        textColor = R.color.sushi_grey_900
                    )
                )

                val resendButton =
                    dialog.findViewById<View>(R.id.resend_dialog_resend_button) as ZButton
                resendButton.setButtonData(
                    ButtonData().apply {
                        text = if (!canBeResent) {
                            resources.getString(R.string.chat_sdk_okay)
                        } else {
                            resources.getString(R.string.chat_sdk_resend_dialog_positive_button)
                        }
                        color = ChatUiKit.accentColorData
                    }
                )
                // The fragment itself is passed along so the handler can act on it after the
                // dialog closes.
                resendButton.setOnClickListener { onDialogRetryClick(dialog, this, chatBubble, it) }

                val deleteButton =
                    dialog.findViewById<View>(R.id.resend_dialog_delete_button) as ZButton
                deleteButton.setButtonData(
                    ButtonData().apply {
                        text = resources.getString(R.string.chat_sdk_resend_dialog_negative_button)
                        color = ChatUiKit.accentColorData
                    }
                )
                deleteButton.setOnClickListener {
                    onDeleteFailedMessagesClick(chatBubble, this, dialog, it)
                }
                // A ZIA_SENDER bubble linked to a parent message loses its delete button, leaving
                // only the resend or okay button.
                if (chatBubble.owner?.ownerType == OwnerType.ZIA_SENDER) {
                    if (chatBubble.ziaBaseMetaData?.associatedParentInternalMessageId != null) {
                        deleteButton.visibility = View.GONE
                    }
                }
                dialog.show()
            }
        }
    }

    fun openExpandedImage(v: View?, imageUrl: String, transitionName: String) {
        // Does nothing when the fragment has no activity or the activity is finishing or
        // destroyed.
        activity?.takeUnless { it.isFinishing || it.isDestroyed }?.let { activity ->
            val intent = Intent(activity, ExpandedImageActivity::class.java)
            intent.putExtra("image_path", imageUrl)
            intent.putExtra("transition_name", transitionName)

            // addWithoutNullValues drops a pair whose view or name is null, for example when v is
            // null or the activity has no status-bar background view.
            val pairs = ArrayList<Pair<View?, String?>>()
            pairs.addWithoutNullValues(Pair(v, v?.transitionName))
            pairs.addWithoutNullValues(Pair(activity.findViewById<View>(android.R.id.navigationBarBackground), Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME))
            pairs.addWithoutNullValues(Pair(activity.findViewById<View>(android.R.id.statusBarBackground), Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME))
            if (inputLayout.visibility == View.VISIBLE) {
                // Falls back to the view id as a string when no transition name is set, so the
                // input bar is not dropped just for lacking a name.
                pairs.addWithoutNullValues(Pair(inputLayout, inputLayout.transitionName ?: inputLayout.id.toString()))
            }

            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, *pairs.toTypedArray())

            activity.startActivity(intent, options.toBundle())

        }
    }

    override fun onRightIconClicked(actionObject: Any?, anchorView: WeakReference<View>?) {
        // The keyboard is closed first so that it does not cover whatever the action opens.
        hideKeyboard(requireView(), context)
        if (actionObject is ChatBaseAction) {
            ZChatSDKLogger.trackJumboLogs(
                "HEADER_RIGHT_ICON_CLICKED",
                actionObject.getMetaDataForChatAction()
            )
            (actionObject.content as? ChatPopupMenuData)?.anchorView = anchorView
            // NO_PROGRESS runs the action without showing a progress indicator.
            performActions(listOf(actionObject), ActionOrigin.NO_PROGRESS)
        } else {
            // Any object that is not a ChatBaseAction, null included, only resets the input state.
            listener?.resetInputState()
        }
    }

    override fun onRightButtonClicked(data: ButtonData?) {
        // A null button or a button without a clickAction does nothing.
        data?.clickAction?.let {
            performActions(listOf(it), ActionOrigin.GENERIC_ACTIONABLE)
        }
    }

    override fun onBackIconClicked() {
        activity?.onBackPressed()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only this request code is handled here; any other result stops at the superclass.
        if (requestCode == 699) {
            // Result code 1 refreshes, 555 carries an updated session, anything else means the CSAT screen was closed
            when (resultCode) {
                1 -> listener?.onRefresh()

                555 -> {
                    val session =
                        data?.getSerializableExtra("session") as? ChatSessionPubSubChannel
                    session?.let {
                        viewModel?.processSession(it)
                    }
                }

                else -> {
                    ZChatSDKLogger.trackJumboLogs("CLOSED_CSAT")
                    // Clears the chosen rating so the feedback view returns to its unrated state.
                    feedbackRateView.resetRatingIcons()
                }
            }
            // Runs for every result code of this request, after the branch above.
            chatWindow.scrollToBottom()
        }
    }

}
