/*
 * Turns the results of a chat view model into screen changes and hands user taps on messages,
 * banners and dialogs to shared actions, logging and view-model calls. Each public callback
 * handles one kind of result. Some forward actions to performActions with an ActionOrigin. Some
 * map a LOADING, SUCCESS or FAILURE status onto loader and error handling. Others find a message
 * bubble in chatWindow and ask the view model to download its media. The lateinit views must be
 * assigned before any callback runs. The nullable viewModel and listener make the calls that
 * depend on them do nothing while unset.
 */
package com.zomato.chatsdk.activities.fragments

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.CompleteUploadResponse
import com.zomato.chatsdk.chatcorekit.network.response.SubmitCSATResponse
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.getMetaDataForChatAction
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.AttachmentBubbleData
import com.zomato.chatsdk.chatuikit.data.AudioBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.DocBubbleData
import com.zomato.chatsdk.chatuikit.helpers.MediaType
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.ChatGenericMediaData
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.chatuikit.snippets.TicketInputSnippet
import com.zomato.chatsdk.repositories.data.ActionOrigin
import com.zomato.chatsdk.repositories.data.SendMessageQueueData
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.action.ApiCallActionResponse
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler

class ChatMainWindowFragment: BaseChatFragment(), ChatNoContentViewHost, WindowInsetsHandler,
    MqttSubscriber,
    ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {

    lateinit var chatInputSnippet: ChatInputSnippet
    /**
     * This stays null until assigned; media previews are applied only while it is the same snippet
     * as ticketInputSnippet.
     */
    var messageInputSnippet: BaseMessageInputSnippet? = null
    lateinit var ticketInputSnippet: TicketInputSnippet
    lateinit var chatWindow: ChatWindow
    lateinit var containerLayout: LinearLayout
    lateinit var noContentView: ChatSDKNoContentView
    lateinit var progressBar: ProgressBar
    lateinit var restartChatLink: ZTextView
    lateinit var loadingProgressBar : ProgressBar
    lateinit var newMessageIcon: ZIconFontTextView

    lateinit var bottomLayout: LinearLayout
    lateinit var iconFontTextView: ZIconFontTextView

    /**
     * Every use goes through a safe call, so while this is null, syncs, downloads, deletes and
     * session updates are skipped without error.
     */
    var viewModel: ChatSDKMainActivityVM? = null

    /**
     * While this is null, count updates and chat restarts are silently dropped.
     */
    var listener: ActionListener? = null

    var formActive: Boolean = false

    /**
     * This is routed the same way as onDeferredGenericActionsReceived, with the GENERIC_ACTIONABLE
     * origin.
     */
    fun onGenericActionsReceived(actions: List<ChatBaseAction>) {
        performActions(actions, ActionOrigin.GENERIC_ACTIONABLE)
    }

    fun onCountUpdated(count: Int) {
        listener?.updateCount(count)
    }

    fun onNoContentCodeReceived(code: Int) {
        // A null isChatLoaded counts as not loaded, so the no-content view still replaces the
        // progress bar. Once the value is true, the code is ignored.
        if (viewModel?.isChatLoaded?.value != true) {
            setProgressBarVisibility(View.GONE)
            showNoContentView(code)
        }
    }

    /**
     * The pair holds (mediaKey, localPath) and (isDocument, internalMessageId). A non-null
     * localPath means success. A null path always shows the retry toast and marks the bubble
     * failed only if a key exists.
     */
    fun onMediaDownloadResult(result: Pair<Pair<String?, String?>, Pair<Boolean, String?>>) {
        val mediaKey = result.first.first
        val localPath = result.first.second
        val isDocument = result.second.first
        val internalMessageId = result.second.second
        if (localPath != null) {
            if (mediaKey != null) {
                chatWindow.mediaDownloadSucceed(mediaKey, isDocument, internalMessageId)
            }
        } else {
            showToast(ChatUiKit.getString(R.string.chat_sdk_retry_toast))
            if (mediaKey != null) {
                chatWindow.mediaDownloadFailed(mediaKey, internalMessageId)
            }
        }
    }

    /**
     * For each uploaded file this finds the owning message bubble and starts a download of the
     * uploaded url, chosen by the bubble's type. A file is skipped unless its message id, url and
     * key are all non-null, and also when no bubble has that id.
     */
    fun onUploadCompleted(response: CompleteUploadResponse?) {
        val files = response?.files
        // A null response or an empty file list does nothing.
        if (!files.isNullOrEmpty() && response != null) {
            response.files?.forEach { file ->
                // Files without their own internal message id belong to the response's message
                val internalMessageId = if (!file.internalMessageId.isNullOrEmpty()) {
                    // For example, a file with internalMessageId "" falls back to the response's
                    // internalMessageId.
                    file.internalMessageId
                } else {
                    response.internalMessageId
                }
                val url = file.url
                val key = file.key
                if (internalMessageId != null && url != null && key != null) {
                    val messageData = chatWindow.getMessageDataWithInternalMessageId(internalMessageId)
                    if (messageData != null) {
                        (messageData.second as? AudioBubbleData)?.let { audioData ->
                            val audioCopy = audioData.copy()
                            // The key and url are set on a copy, so the audio bubble held by
                            // chatWindow is left unchanged, and the download is requested as a
                            // non-document.
                            audioCopy.key = key
                            audioCopy.path = url
                            viewModel?.downloadMedia(url, audioCopy.key, audioCopy.internalMessageId, false)
                        }
                        (messageData.second as? DocBubbleData)?.let { docData ->
                            val docCopy = docData.copy()
                            docData.key = key
                            docData.path = url
                            // Document bubbles are downloaded with isDocument set to true.
                            viewModel?.downloadMedia(url, docCopy.key, docCopy.internalMessageId, true)
                        }
                        (messageData.second as? AttachmentBubbleData)?.let { attachmentData ->
                            attachmentData.mediaList?.firstOrNull { it.key == key }?.let { media ->
                                media.index = attachmentData.internalMessageId.toString()
                                val mediaCopy = media.copy()
                                // Only document-like attachments are downloaded here
                                if (mediaCopy.mediaType == MediaType.PDF ||
                                    mediaCopy.mediaType == MediaType.CSV ||
                                    mediaCopy.mediaType == MediaType.SPREADSHEET ||
                                    mediaCopy.mediaType == MediaType.WORD_DOCUMENT ||
                                    mediaCopy.mediaType == MediaType.PRESENTATION ||
                                    mediaCopy.mediaType == MediaType.TEXT ||
                                    mediaCopy.mediaType == MediaType.DOCUMENT
                                ) {
                                    // This uses the attachment bubble's own internal message id,
                                    // not the one derived from the file.
                                    viewModel?.downloadMedia(url, mediaCopy.key, attachmentData.internalMessageId, true)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun onQuickPillsHideRequested() {
        setQuickPillsVisible(false)
    }

    fun onMqttDisconnected() {
        // The view model re-syncs messages, tagged with this reason and bound to the view
        // lifecycle. viewLifecycleOwner throws if this fragment has no view yet.
        viewModel?.syncMessages("mqttDisconnected", viewLifecycleOwner)
    }

    /**
     * The submitting state is cleared on both SUCCESS and FAILURE. The session channel is updated
     * only when the success data carries sessionInfo. Any status other than the three handled ones
     * asks the listener to restart the chat.
     */
    fun onCsatSubmitResponse(response: ChatCoreBaseResponse<SubmitCSATResponse>) {
        when (response.status) {
            ChatCoreApiStatus.LOADING -> setFeedbackSubmitting(true)
            ChatCoreApiStatus.SUCCESS -> {
                setFeedbackSubmitting(false)
                response.data?.sessionInfo?.let { sessionInfo ->
                    viewModel?.updateSessionChannel(sessionInfo)
                }
            }
            ChatCoreApiStatus.FAILURE -> {
                setFeedbackSubmitting(false)
                // The second argument is true here, while the send-failure path passes false.
                handleErrorResponse(response.error?.backendErrorResponse, true)
            }
            else -> listener?.restartChat()
        }
    }

    fun onMediaPreviewsChanged(previews: List<*>?) {
        // This uses equality with the ticket snippet, so previews sent while the chat input is
        // active are dropped.
        if (messageInputSnippet == ticketInputSnippet) {
            @Suppress("UNCHECKED_CAST")
            ticketInputSnippet.setMediaPreviews(previews as? List<ChatGenericMediaData>)
        }
    }

    /**
     * result.first identifies the queued message and result.second is the API response. Custom
     * data from a successful response is handed on with the queued message id before the loader is
     * hidden.
     */
    fun onSendActionResponse(result: Pair<SendMessageQueueData?, ChatCoreBaseResponse<ApiCallActionResponse>?>) {
        when (result.second?.status) {
            ChatCoreApiStatus.LOADING -> showLoader()
            ChatCoreApiStatus.SUCCESS -> {
                result.second?.data?.customData?.let { customData ->
                    onActionCustomDataReceived(result.first?.messageId, customData)
                }
                hideLoader()
            }
            ChatCoreApiStatus.FAILURE -> {
                // The message is marked failed only when a message id exists. The failed state,
                // loader and error handling run regardless.
                result.first?.messageId?.let { markMessageFailed(it) }
                showSendFailedState()
                hideLoader()
                handleErrorResponse(result.second?.error?.backendErrorResponse, false)
            }
            // A missing response or status leaves the screen unchanged, unlike unknown statuses,
            // which restart the chat.
            null -> Unit
            else -> listener?.restartChat()
        }
    }

    fun onDeferredGenericActionsReceived(actions: List<ChatBaseAction>) {
        performActions(actions, ActionOrigin.GENERIC_ACTIONABLE)
    }

    fun onInputBlockedChanged(isBlocked: Boolean) {
        // Only direct children of chatWindow are passed to setViewEnabled. For example, isBlocked
        // = true disables every direct child.
        val isEnabled = !isBlocked
        val container: ViewGroup = chatWindow
        val childCount = container.childCount
        for (index in 0 until childCount) {
            setViewEnabled(container.getChildAt(index), isEnabled)
        }
    }

    fun onClosedBannerActionClicked(action: ChatBaseAction) {
        // This shares the event name and NO_PROGRESS origin with onClosedBannerButtonClicked, so
        // the two taps look the same in logs.
        ZChatSDKLogger.trackJumboLogs("CLOSED_BANNER_CLICK_ACTION", getMetaDataForChatAction(action))
        performActions(listOf(action), ActionOrigin.NO_PROGRESS)
    }

    fun onClosedBannerButtonClicked(action: ChatBaseAction) {
        ZChatSDKLogger.trackJumboLogs("CLOSED_BANNER_CLICK_ACTION", getMetaDataForChatAction(action))
        performActions(listOf(action), ActionOrigin.NO_PROGRESS)
    }

    fun onLeftIconPopupDismissed(data: BaseBubbleData) {
        // This only logs; the dismissed bubble's state is not changed.
        ZChatSDKLogger.trackJumboLogs("LEFT_ICON_POPUP_DISMISSED", messageId = data.messageId)
    }

    fun onRetryFailedMessageClicked(dialog: Dialog, data: BaseBubbleData) {
        // The dialog is dismissed before the retry starts, and only if it is still showing.
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        retryFailedMessage(data)
    }

    fun onDeleteFailedMessageClicked(data: BaseBubbleData, dialog: Dialog) {
        ZChatSDKLogger.trackJumboLogs("CLICKED_DELETE_FAILED_MESSAGES", messageId = data.messageId)
        val messageId = data.messageId
        // After the view model deletes the message, the failed-message state is cleared by passing
        // null, and then the dialog is closed.
        viewModel?.deleteMessage(messageId, true)
        updateFailedMessageState(null)
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    fun getActionSourceLabel(action: ChatBaseAction): CharSequence {
        // A null actionSource becomes an empty label.
        return action.actionSource ?: ""
    }
}
