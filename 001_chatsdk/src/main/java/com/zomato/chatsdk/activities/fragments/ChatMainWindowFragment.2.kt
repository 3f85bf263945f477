/*
 * Routes status-tagged results of asynchronous chat requests into the chat screen. Each result is
 * in progress, completed, failed or needs refresh, and the handlers react by toggling progress
 * banners and loaders, adding messages to the window, switching the active session and running
 * follow-up actions. The handlers share the fields declared below: messageList holds in-flight
 * request actions, and the banner flags decide what reappears after a failure. The viewModel and
 * chatWindow receive new messages and session switches. Every needs-refresh status is forwarded to
 * listener.onRefresh, and the lateinit views must be assigned before a handler touches them, or
 * Kotlin throws UninitializedPropertyAccessException.
 */
package com.zomato.chatsdk.activities.fragments

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus.COMMAND_FETCH_COMPLETED
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus.COMMAND_FETCH_FAILED
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus.COMMAND_FETCH_IN_PROGRESS
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus.COMMAND_NEED_REFRESH
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.DynamicRequestResponse
import com.zomato.chatsdk.chatcorekit.network.response.MultiMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.SendMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.StartSessionResponse
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatColorProvider
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ContextHolder
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.TextBubbleData
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.TicketInputSnippet
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.data.ActionOrigin
import com.zomato.chatsdk.repositories.data.RequestAction
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.molecules.FlowLayout
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler

class ChatMainWindowFragment :
    BaseChatFragment(),
    ChatNoContentViewHost,
    WindowInsetsHandler,
    MqttSubscriber,
    ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {

    /**
     * Dispatches first on the ordinal of the action's origin, then on the response status. Because
     * it uses ordinals, reordering the origin enum silently moves requests between branches.
     * Completed data is only used when it casts to DynamicRequestResponse; any other type is
     * ignored.
     */
    private fun handleRequestAction(action: RequestAction) {
        val data = action.actionResponse.data
        // branches are grouped by the position of the request type in its enum
        when (action.actionOrigin.ordinal) {
            // Only this group tracks the action in messageList: it is added while in progress and
            // removed on completion. On failure it is removed only for a 400 error code.
            0, 2, 3, 8 -> {
                when (action.actionResponse.status) {
                    COMMAND_FETCH_IN_PROGRESS -> {
                        setErrorStateBannerProgressVisibility(true)
                        viewModel?.loadingState?.startLoading(400)
                        messageList.add(action)
                    }
                    COMMAND_FETCH_COMPLETED -> {
                        messageList.remove(action)
                        setErrorStateBannerProgressVisibility(false)
                        (data as? DynamicRequestResponse)?.apply {
                            messages?.forEach {
                                // A message is added only when the window has no message with that
                                // ID and the repository's messageIdCache does not contain it, so a
                                // message arriving twice is shown once. A null messageId is looked
                                // up as an empty string.
                                if (chatWindow.getMessageDataWithID(it.messageId ?: "") == null && !(viewModel?.repository?.messageIdCache?.contains(it.messageId ?: "") == true)) {
                                    viewModel?.addNewMessageData(it)
                                }
                            }
                            // Order here is messages, then follow-up actions, then session switch,
                            // then custom data.
                            this.actions?.apply {
                                performActions(this, ActionOrigin.GENERIC_ACTIONABLE)
                            }
                            session?.apply {
                                viewModel?.switchSession(this)
                            }
                            parseCustomDataResponse(null, customData)
                        }
                    }
                    COMMAND_FETCH_FAILED -> {
                        setErrorStateBannerProgressVisibility(false)
                        // toast
                        showErrorToast(action.actionResponse.error?.backendErrorResponse, false)

                        val errorData = action.actionResponse.error
                        val errorCode = errorData?.code
                        // Example: an error whose code converts to 400 drops the action from
                        // messageList. Any other code, or a missing error object, keeps it listed
                        // and calls stopLoading(true, 400) instead.
                        if (errorData != null && errorCode?.toInt() == 400) {
                            messageList.remove(action)
                        } else {
                            viewModel?.loadingState?.stopLoading(true, 400)
                        }
                    }
                    COMMAND_NEED_REFRESH -> {
                        listener?.onRefresh()
                    }
                }
            }

            // This group shows the banner progress but never starts the loader or touches
            // messageList. On completion it only takes the session, and its failure toast passes
            // true where the first group passes false.
            1, 4, 5 -> {
                when (action.actionResponse.status) {
                    COMMAND_FETCH_IN_PROGRESS -> setErrorStateBannerProgressVisibility(true)
                    COMMAND_FETCH_COMPLETED -> {
                        setErrorStateBannerProgressVisibility(false)
                        (action.actionResponse.data as? DynamicRequestResponse)?.session?.apply {
                            viewModel?.switchSession(this)
                        }
                    }

                    COMMAND_FETCH_FAILED -> {
                        setErrorStateBannerProgressVisibility(false)
                        // toast
                        showErrorToast(action.actionResponse.error?.backendErrorResponse, true)
                        // When the failed response carries no session, setActionableBannerVisible
                        // is called again with the stored actionableBannerVisible flag and true.
                        if (action.actionResponse.error?.backendErrorResponse?.data?.session == null) {
                            setActionableBannerVisible(actionableBannerVisible, true)
                        }
                    }

                    COMMAND_NEED_REFRESH -> {
                        listener?.onRefresh()
                    }
                }
            }

            // Only completion does work here, and in a different order from the first group:
            // actions run first, then the session switch, then new messages with the same
            // duplicate check. In-progress and failed results show no banner or toast.
            6, 7 -> {
                when (action.actionResponse.status) {
                    COMMAND_FETCH_COMPLETED -> {
                        (data as? DynamicRequestResponse)?.actions?.apply {
                            performActions(this, ActionOrigin.GENERIC_ACTIONABLE)
                        }
                        (data as? DynamicRequestResponse)?.session?.apply {
                            viewModel?.switchSession(this)
                        }
                        (data as? DynamicRequestResponse)?.messages?.forEach {
                            if (chatWindow.getMessageDataWithID(it.messageId ?: "") == null && !(viewModel?.repository?.messageIdCache?.contains(it.messageId ?: "") == true)) {
                                viewModel?.addNewMessageData(it)
                            }
                        }
                    }

                    COMMAND_NEED_REFRESH -> listener?.onRefresh()

                    COMMAND_FETCH_IN_PROGRESS,
                    COMMAND_FETCH_FAILED -> {
                    }
                }
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Precondition: pair.first is the local message ID and pair.second must be a
     * ChatCoreBaseResponse, or the cast throws ClassCastException.
     */
    private fun handleSendMessageResult(pair: Pair<String, Any>) {
        val result = pair.second as ChatCoreBaseResponse<*>
        when (result.status) {
            COMMAND_FETCH_IN_PROGRESS -> restartChat()
            COMMAND_FETCH_COMPLETED -> {
                val sendMessageData = result.data as? SendMessageResponse
                // A true success flag updates the local message with the server's internal ID,
                // timestamp and message. A false flag or non-SendMessageResponse data marks it
                // failed. Either way the session is switched and retryFailedMessages runs.
                if (sendMessageData?.success == true) {
                    (pair.first as? String)?.let {
                        updateMessageState(it, sendMessageData.internalMessageId, sendMessageData.timestamp, sendMessageData.message)
                    }
                } else {
                    (pair.first as? String)?.let {
                        handleSendMessageFailure(it!!)
                    }
                }
                sendMessageData?.session?.apply {
                    viewModel?.switchSession(this)
                }
                retryFailedMessages()
            }
            // On failure the message is marked failed, refreshZiaFailureState runs and failed
            // messages are retried before the error toast is shown.
            COMMAND_FETCH_FAILED -> {
                (pair.first as? String)?.let {
                    handleSendMessageFailure(it!!)
                }
                refreshZiaFailureState()
                retryFailedMessages()
                showErrorToast(result.error?.backendErrorResponse, false)
            }
            COMMAND_NEED_REFRESH -> listener?.onRefresh()
        }
    }

    /**
     * Batch counterpart of handleSendMessageResult: pair.first lists the bubbles sent together.
     * While in progress, each is marked as sending with the SENDING status icon colour.
     */
    private fun handleMessageDeliveryResult(pair: Pair<List<TextBubbleData>, Any>) {
        val result = pair.second as ChatCoreBaseResponse<*>
        when (result.status) {
            COMMAND_FETCH_IN_PROGRESS -> {
                restartChat()
                (pair.first as? List<TextBubbleData>)?.forEach { messageData ->
                    chatWindow.markDeliverySending(messageData.messageId, ChatColorProvider.getStatusIconColor(DeliveryStatus.SENDING))
                }
            }
            COMMAND_FETCH_COMPLETED -> {
                (pair.first as? List<TextBubbleData>)?.forEach { messageData ->
                    val actionMessageResponse = result.data as? MultiMessageResponse
                    // Each sent bubble is matched by messageId against the response messages. For
                    // example, if ids a and b are sent and only a comes back, a is updated and b
                    // is marked failed. return@forEach skips only the current bubble.
                    val messageBody = actionMessageResponse?.messages?.find { messageData.messageId == it.messageId }
                    if (messageBody == null) {
                        handleSendMessageFailure(messageData.messageId)
                        return@forEach
                    }
                    updateMessageState(messageBody.messageId ?: "", messageBody.internalMessageId, messageBody.timestamp, messageBody)
                }
                (result.data as? MultiMessageResponse)?.session?.apply {
                    viewModel?.switchSession(this)
                }
                retryFailedMessages()
            }
            COMMAND_FETCH_FAILED -> {
                (pair.first as? List<TextBubbleData>)?.forEach { messageData ->
                    handleSendMessageFailure(messageData.messageId)
                }
                retryFailedMessages()
                showErrorToast(result.error?.backendErrorResponse, false)
            }
            COMMAND_NEED_REFRESH -> listener?.onRefresh()
        }
    }

    /**
     * Starting a session hides the feedback layout and shows the restart-chat loading state.
     * Completion resets the header and CSAT flags, then switches the session before running the
     * returned actions.
     */
    private fun parseStartSessionResponse(data: ChatCoreBaseResponse<*>) {
        when (data.status) {
            COMMAND_FETCH_IN_PROGRESS -> {
                feedbackLayout.visibility = View.GONE
                setRestartChatLoadingState(true)
            }
            COMMAND_FETCH_COMPLETED -> {
                setRestartChatLoadingState(false)
                isHeaderVisible = false
                csatBannerVisible = false
                (data.data as? StartSessionResponse)?.session?.apply {
                    viewModel?.switchSession(this)
                }
                (data.data as? StartSessionResponse)?.actions?.apply {
                    performActions(this, ActionOrigin.GENERIC_ACTIONABLE)
                }
            }

            COMMAND_FETCH_FAILED -> {
                showErrorToast(data.error?.backendErrorResponse, false)
                activity?.let {
                    // falls back to the SDK's application context when no context is held
                    val context: Context? = ContextHolder.contextReference?.get() ?: ChatSdk.getApplicationContext()
                    // If neither the held context nor the SDK context is available, the toast text
                    // is an empty string.
                    it.showToast(context?.resources?.getString(R.string.chat_sdk_retry_toast) ?: "")
                }
                // Re-shows the feedback layout hidden during the in-progress step, but only when
                // the CSAT banner was visible.
                if (csatBannerVisible) feedbackLayout.visibility = View.VISIBLE
                setRestartChatLoadingState(false)
            }

            COMMAND_NEED_REFRESH -> {
                listener?.onRefresh()
            }
        }
    }

    /**
     * ArrayList.remove matches entries by equals, so a RequestAction missing equality would stay
     * listed after completion.
     */
    val messageList: ArrayList<RequestAction> = ArrayList()

    lateinit var chatInputSnippet: ChatInputSnippet

    var activeInputSnippet: BaseMessageInputSnippet? = null

    lateinit var ticketInputSnippet: TicketInputSnippet

    lateinit var chatWindow: ChatWindow

    lateinit var containerLayout: LinearLayout

    lateinit var progressBar: ProgressBar

    lateinit var flowLayout: FlowLayout

    lateinit var restartChatLink: ZTextView

    lateinit var feedbackLayout: FrameLayout

    /**
     * Every use goes through a null-checked call, so with no view model, loading, message
     * insertion and session switches are skipped without error.
     */
    var viewModel: ChatSDKMainActivityVM? = null

    /**
     * Receives every needs-refresh status from all handlers. When null, those refresh requests are
     * dropped.
     */
    var listener: ActionListener? = null

    /**
     * Cleared on every successful session start.
     */
    var isHeaderVisible: Boolean = false

    /**
     * Read when a session start fails to decide whether feedbackLayout becomes visible again, and
     * cleared when a session start succeeds.
     */
    var csatBannerVisible: Boolean = false

    /**
     * Passed back to setActionableBannerVisible when a second-group request fails without a
     * session in its error data.
     */
    var actionableBannerVisible: Boolean = false
}
