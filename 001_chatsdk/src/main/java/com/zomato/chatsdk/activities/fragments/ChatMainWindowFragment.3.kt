/*
 * Drives the chat window screen: it reacts to the status of message-fetch responses and configures
 * which input bar is shown. handleCoreResponse runs the server's actions on success, updates the
 * session channel, unwinds the top pagination loader when there is no network, and passes refresh
 * requests to the listener. applyAppConfigs picks the ticket or chat input snippet from the
 * chat-window config and fills the ticket snippet's attachment icons from the SDK settings. Both
 * methods read the lateinit views and the shared viewModel, so the views must be assigned before
 * either runs.
 */
package com.zomato.chatsdk.activities.fragments

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.AppConfigs
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.GetMessageResponse
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.AttachmentConfigHelper
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.ContextHolder
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIcon
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIconData
import com.zomato.chatsdk.chatuikit.molecules.data.InputSnippetType
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.chatuikit.snippets.TicketInputSnippet
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.data.ActionOrigin
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.views.FeedbackRateView
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler

/**
 * The view properties are lateinit, so touching any of them before assignment throws
 * UninitializedPropertyAccessException.
 */
class ChatMainWindowFragment : BaseChatFragment(), ChatNoContentViewHost, WindowInsetsHandler,
    MqttSubscriber, ChatHeaderType1VH.ChatHeaderType1Interaction, MediaSelectionListener {

    lateinit var containerLayout: LinearLayout
    lateinit var chatInputSnippet: ChatInputSnippet
    lateinit var ticketInputSnippet: TicketInputSnippet
    lateinit var chatWindow: ChatWindow
    lateinit var noContentView : ChatSDKNoContentView
    lateinit var progressBar: ProgressBar
    lateinit var loadingProgressBar: ProgressBar
    lateinit var iconFontTextView: ZIconFontTextView
    lateinit var feedbackLayout: FrameLayout
    lateinit var feedbackRateView: FeedbackRateView
    lateinit var closingBanner: LinearLayout
    /**
     * Points at whichever snippet applyAppConfigs made visible, and stays null until that method
     * has run.
     */
    var messageInputSnippet: BaseMessageInputSnippet? = null
    /**
     * Every use goes through a safe call, so with no view model the session, pagination and
     * live-data steps are silently skipped.
     */
    var viewModel: ChatSDKMainActivityVM? = null
    var listener : ActionListener? = null
    var customReplyBoxEnabled: Boolean = false
    val logTag: String = "ChatMainWindowFragment"

    /**
     * A null data payload on SUCCESS skips both the actions and the session update, while each of
     * the two fields is handled on its own.
     */
    private fun handleCoreResponse(response: ChatCoreBaseResponse<GetMessageResponse>) {
        when (response.status) {
            ChatCoreApiStatus.SUCCESS -> {
                response.data?.actions?.let {
                    performActions(it, ActionOrigin.GENERIC_ACTIONABLE)
                }
                response.data?.session?.let { session ->
                    viewModel?.updateSessionChannel(session)
                }
            }
            // Loading needs no work here.
            ChatCoreApiStatus.LOADING -> {}
            ChatCoreApiStatus.NO_NETWORK -> {
                // The pagination cleanup runs only while a page request is in flight, so a failed
                // first load does not touch the top loader.
                if (viewModel?.paginationInProgress?.value == true) {
                    // The toast appears only if the top loader was actually showing and the
                    // fragment still has an activity, but the loader is disabled in either case.
                    if (chatWindow.paginationLoaderVisibility) {
                        activity?.let {
                            // Prefer the held context, fall back to the application context
                            val context = ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext
                            val message = context?.resources?.getString(
                                R.string.chat_sdk_get_message_failed
                            ) ?: ""
                            showToast(it, message)
                        }
                    }
                    chatWindow.disablePaginationLoaderAtTop()
                }
                // This runs for every NO_NETWORK response, so a failed page load can show both the
                // pagination toast and this error toast.
                showErrorToast(response.error?.backendErrorResponse, false)
            }
            ChatCoreApiStatus.REFRESH -> {
                listener?.onRefresh()
            }
        }
    }

    /**
     * A null config, or any type other than TICKETING, takes the chat branch. For example, a null
     * chatWindowConfig gives a null type, which fails the equality check.
     */
    private fun applyAppConfigs(appConfigs: AppConfigs?) {
        val inputSnippetType = appConfigs?.chatWindowConfig?.inputSnippetType
        if (inputSnippetType == InputSnippetType.TICKETING.type) {
            ZChatSDKLogger.trackJumboLogs("TICKETING_TYPE_INPUT_SNIPPET", var2 = logTag)
            messageInputSnippet = ticketInputSnippet
            // The snippet live data is cleared in both branches, so state from the previously
            // active snippet is not carried over.
            viewModel?.inputSnippetLiveData?.value = null
            ticketInputSnippet.visibility = View.VISIBLE
            chatInputSnippet.visibility = View.GONE
            // Attachment options enabled in the SDK settings
            val allowedIcons: MutableList<AttachmentIconData> = mutableListOf()
            val cameraAllowedMedia = ChatSdkSettings.cameraConfig.allowedMediaTypes
            // Camera and library depend only on having a non-empty allowed media list, not on an
            // isEnabled flag.
            if (!cameraAllowedMedia.isNullOrEmpty()) {
                val iconData = AttachmentConfigHelper.buildAttachmentIconData(
                    attachmentIcon = AttachmentIcon.CAMERA,
                    allowedMediaType = cameraAllowedMedia
                )
                allowedIcons.add(iconData)
            }
            val libraryAllowedMedia = ChatSdkSettings.libraryConfig.allowedMediaTypes
            if (!libraryAllowedMedia.isNullOrEmpty()) {
                val iconData = AttachmentConfigHelper.buildAttachmentIconData(
                    attachmentIcon = AttachmentIcon.LIBRARY,
                    allowedMediaType = libraryAllowedMedia
                )
                allowedIcons.add(iconData)
            }
            // The comparison with true makes a null isEnabled count as disabled.
            if (ChatSdkSettings.audioConfig.isEnabled == true) {
                val iconData = AttachmentConfigHelper.buildAttachmentIconData(
                    attachmentIcon = AttachmentIcon.AUDIO,
                    allowedMediaType = null
                )
                allowedIcons.add(iconData)
            }
            if (ChatSdkSettings.locationConfig.isEnabled == true) {
                val iconData = AttachmentConfigHelper.buildAttachmentIconData(
                    attachmentIcon = AttachmentIcon.LOCATION,
                    allowedMediaType = null
                )
                allowedIcons.add(iconData)
            }
            if (ChatSdkSettings.contactConfig.isEnabled == true) {
                val iconData = AttachmentConfigHelper.buildAttachmentIconData(
                    attachmentIcon = AttachmentIcon.CONTACT,
                    allowedMediaType = null
                )
                allowedIcons.add(iconData)
            }
            if (ChatSdkSettings.pdfConfig.isEnabled == true) {
                val iconData = AttachmentConfigHelper.buildAttachmentIconData(
                    attachmentIcon = AttachmentIcon.PDF,
                    allowedMediaType = null
                )
                allowedIcons.add(iconData)
            }
            val docAllowedMedia = ChatSdkSettings.docConfig.allowedMediaTypes
            // Doc is the only option that needs both an enabled flag and a non-empty media list.
            if (ChatSdkSettings.docConfig.isEnabled == true && !docAllowedMedia.isNullOrEmpty()) {
                val iconData = AttachmentConfigHelper.buildAttachmentIconData(
                    attachmentIcon = AttachmentIcon.DOC,
                    allowedMediaType = docAllowedMedia
                )
                allowedIcons.add(iconData)
            }
            ticketInputSnippet.setAllowedAttachmentIcons(allowedIcons)
            ticketInputSnippet.toggleInputVisibility(false)
        } else {
            ZChatSDKLogger.trackJumboLogs("CHAT_TYPE_INPUT_SNIPPET", var2 = logTag)
            messageInputSnippet = chatInputSnippet
            viewModel?.inputSnippetLiveData?.value = null
            chatInputSnippet.visibility = View.VISIBLE
            ticketInputSnippet.visibility = View.GONE
        }
        // The text and the image are switched independently, so both, one or neither can show. A
        // null config hides both.
        setBottomTextVisible(appConfigs?.chatWindowConfig?.watermarkBottomView?.label != null)
        setBottomImageVisible(appConfigs?.chatWindowConfig?.watermarkBottomView?.imageData != null)
    }

}
