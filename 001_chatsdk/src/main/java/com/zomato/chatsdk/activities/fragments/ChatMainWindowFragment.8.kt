/*
 * The fragment drives a chat window. It sends outgoing messages to the view model in one of three
 * ways: as one batch with any selected media, one attachment at a time through a media handler, or
 * together with a retry of failed messages. It also toggles the bottom banners, quick pills and
 * feedback progress, logging each visibility change only when it differs from the stored flag.
 * Those flags feed updateBottomPadding. Every banner is forced to GONE unless the view model's
 * inputDisabled is exactly true. All lateinit views must be assigned before any setter here runs.
 */
package com.zomato.chatsdk.activities.fragments

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.dataClassToString
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatsdk.MediaTypeHandler
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.LocalMediaItemData
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.molecules.data.InputSnippetType
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.BottomActionBannerSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatCallVisibilitySnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.chatuikit.snippets.ExpandableBanner
import com.zomato.chatsdk.chatuikit.snippets.QuickPillsSnippet
import com.zomato.chatsdk.repositories.data.DocumentSelectData
import com.zomato.chatsdk.repositories.data.SendDocumentData
import com.zomato.chatsdk.repositories.data.SendMediaData
import com.zomato.chatsdk.repositories.data.SendMessageCommonData
import com.zomato.chatsdk.repositories.data.SendMessageData
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.views.ErrorStateBannerView
import com.zomato.chatsdk.views.FeedbackRateView
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler

class ChatMainWindowFragment: BaseChatFragment(), ChatNoContentViewHost, WindowInsetsHandler,
    MqttSubscriber, ChatHeaderType1VH.ChatHeaderType1Interaction, MediaSelectionListener {

    var messageInputSnippet: BaseMessageInputSnippet? = null
    lateinit var chatWindow: ChatWindow
    lateinit var noContentView: ChatSDKNoContentView
    lateinit var progressBar: ProgressBar
    lateinit var errorStateBanner: ErrorStateBannerView
    lateinit var restartChatLink: ZTextView
    lateinit var quickPills: QuickPillsSnippet
    lateinit var feedbackRateView: FeedbackRateView
    lateinit var questionView: ZTextView
    lateinit var restartChatBanner: FrameLayout
    lateinit var closingBanner: LinearLayout
    lateinit var bottomActionBanner: BottomActionBannerSnippet
    var expandableBanner: ExpandableBanner? = null
    lateinit var feedbackProgressView: FrameLayout
    lateinit var feedbackSubmitProgressBar: ProgressBar
    var callVisibilitySnippet: ChatCallVisibilitySnippet? = null

    var viewModel: ChatSDKMainActivityVM? = null
    var isHeaderVisible = false
    var isLoading = false
    var actionableBannerVisible = false
    var botTypingEnabled = false
    var closingBannerVisible = false
    var formActive  = false
    var expandableBannerVisible = false
    var customBottomBannerVisible = false
    var callVisibilityBannerVisible = false
    /**
     * Lazy, so the MediaTypeHandler is built only on the first per-attachment send and is bound to
     * this fragment.
     */
    val sendMessageDelegate: Lazy<MediaTypeHandler> = lazy { MediaTypeHandler(this) }
    var isBotDisabled = false

    fun sendMessage(
        messageToSend: String?,
        quotedMessage: ReplyData?,
        messageType: Int?,
        mediaMeta: HashMap<String, Any>?,
        speechId: String?
    ) {
        // A fresh id is made on every call, but only the final text path at the end of this method
        // uses it.
        val tempId = ChatMediaUtils.generateUniqueId()
        // The cast is unchecked. A value that is not a List becomes null and is treated as having
        // no media.
        val mediaSelection = viewModel?.selectedMedia?.value as? List<LocalMediaItemData>

        // When the bot is disabled or the flow is omni ticketing, the view model gets the text and
        // all media in one call. This skips the per-attachment split and the failed-message retry
        // below.
        if (isBotDisabled || ChatCoreApiServiceEndPoints.isOmniTicketingFlow()) {
            viewModel?.sendWithMedia(mediaSelection, messageToSend, quotedMessage, speechId, messageType)
            return
        } else if (ChatSdkSettings.chatWindowConfig?.allowEmailMessage == true) {
            viewModel?.sendWithMedia(mediaSelection, messageToSend, quotedMessage, speechId, messageType)
            return
        } else if ((mediaSelection?.size ?: 0) > 0){
            val delegate = sendMessageDelegate.value
            val shared = SendMessageCommonData(messageToSend,quotedMessage,messageType, speechId)
            mediaSelection?.forEachIndexed { index, item ->
                when (item.mediaType) {
                    LocalMediaType.IMAGE, LocalMediaType.VIDEO -> {
                        // Only the last attachment carries the typed message
                        val msgToSend = if (index == mediaSelection.lastIndex) {
                            shared.message
                        } else {
                            ""
                        }
                        delegate.listener?.sendMedia(SendMediaData(
                            listOf(item),
                            shared.copyWithMessage(msgToSend)
                        ))
                    }
                    else -> {
                        // Other attachment types are first copied into the cache, and PDFs use
                        // their own copy routine. If the copy returns null, the field updates
                        // below are skipped and the document path falls back to "".
                        val cacheData = if (item.mediaType == LocalMediaType.PDF) {
                            ChatMediaUtils.copyPdfToCache(item.uri)
                        } else {
                            ChatMediaUtils.copyFileToCache(item.uri)
                        }
                        cacheData?.mediaType = item.mediaType
                        cacheData?.mediaKey = item.fileId
                        cacheData?.display_name = item.fileName?.text
                        // Each document goes through the delegate's listener. If there is no
                        // listener, that item is not sent.
                        delegate.listener?.let { listener ->
                            listener.sendDocument(
                            SendDocumentData(
                        DocumentSelectData(cacheData?.output_image_path ?: cacheData?.image_path ?: "",
                                            cacheData, item.fileName, item.fileIcon),
                                        shared.copyWithMessage(if (index == mediaSelection.lastIndex) {
                                            shared.message
                                        } else {
                                            ""
                                        })
                                    )
                            ) }
                    }
                }
            }
            // The selection is cleared only after every attachment has been dispatched, and the
            // method returns without sending a separate text message.
            delegate.listener?.clearSelection()
            return
        }

        // The text path reads failed messages from the chat window. If there are any and
        // multi-message retry is enabled in the config, the new message travels with them in
        // SendMessageData so the view model resends them together. Otherwise only the new message
        // is sent, using tempId.
        val pendingMessages = chatWindow.failedMessages
        val messageConfig = ChatSdkSettings.messageConfig
        if (pendingMessages.isNotEmpty() && messageConfig?.isMultiMessageRetryAllowed == true) {
            viewModel?.resendFailedMessages(
                pendingMessages,
                SendMessageData(quotedMessage, messageType, messageToSend, tempId, speechId, mediaMeta)
            )
        } else {
            viewModel?.sendMessageInternal(
                quotedMessage,messageType,messageToSend, tempId, speechId, mediaMeta
            )
        }
    }

    /**
     * Passing true shows the progress overlay, swaps the question text for a submitting label and
     * blocks rating input. Passing false hides the overlay, restores the rating title from the
     * pub-sub channel's feedback ("" if any step is null), resets the icons and re-enables rating.
     */
    fun setFeedbackSubmitting(isSubmitting: Boolean) {
        if (isSubmitting) {
            feedbackProgressView.visibility = View.VISIBLE
            feedbackSubmitProgressBar.visibility = View.VISIBLE
            questionView.setText(getString(R.string.chat_feedback_submitting))
            feedbackRateView.setRatingEnabled(false)
        } else {
            feedbackProgressView.visibility = View.GONE
            feedbackSubmitProgressBar.visibility = View.GONE
            val feedbackTitle = viewModel?.pubSubChannel?.value?.feedback?.ratingTitle ?: ""
            questionView.setText( feedbackTitle)
            feedbackRateView.resetRatingIcons()
            feedbackRateView.setRatingEnabled(true)
        }
    }

    fun updateBottomPadding(snippetType:String?) {
        // An explicit snippetType wins, and null falls back to the configured input snippet type.
        val inputSnippetType = snippetType ?: ChatSdkSettings.chatWindowConfig?.inputSnippetType
        // Larger padding is used for the ticketing input type, or unless a header or loading state
        // is showing without a custom bottom banner. Example: header visible, no custom banner,
        // non-ticketing gives the inner test true, so shouldUseLargerPadding is false. Once a
        // custom banner is visible, the inner test is false and padding is larger.
        val shouldUseLargerPadding = (inputSnippetType == InputSnippetType.TICKETING.type) || !(
                (isHeaderVisible || isLoading) && (!customBottomBannerVisible)
                )
        // The dimension is chosen only by the custom banner flag, separately from the
        // larger-padding decision.
        val resource = if (customBottomBannerVisible) {
            R.dimen.size_88
        } else {
            R.dimen.sushi_spacing_extra
        }
        chatWindow.setBottomPadding(shouldUseLargerPadding, resource)
    }

    fun setRestartChatBannerVisible(visible: Boolean) {
        // The flag is compared before it is assigned, so the log fires only on a real change.
        if (isHeaderVisible != visible)
            ZChatSDKLogger.trackJumboLogs(if(visible) "RESTART_CHAT_BANNER_VISIBLE" else "RESTART_CHAT_BANNER_GONE")
        isHeaderVisible = visible
        restartChatBanner.visibility =if (visible) View.VISIBLE else View.GONE
        // Padding is recomputed from the requested flag. It is not recomputed after the
        // inputDisabled override below.
        updateBottomPadding(null)
        // A null or false inputDisabled hides the banner even when visible is true.
        // isHeaderVisible still keeps the requested value.
        if(viewModel?.inputDisabled?.value != true){
            restartChatBanner.visibility = View.GONE
        }
    }

    fun setClosingBannerVisible(visible: Boolean) {
        // The same pattern applies: log on change, store the flag, then hide unless input is
        // disabled. This setter does not touch padding.
        if (closingBannerVisible!=visible)
            ZChatSDKLogger.trackJumboLogs(if(visible) "CLOSING_BANNER_VISIBLE" else "CLOSING_BANNER_GONE")
        closingBannerVisible = visible
        closingBanner.visibility=  if(visible) View.VISIBLE else View.GONE
        if(viewModel?.inputDisabled?.value != true){
            closingBanner.visibility = View.GONE
        }
    }

    /**
     * formActive serves as this setter's visibility flag, so it records the requested quick-pill
     * state.
     */
    fun setQuickPillsVisible(visible: Boolean) {
        if (formActive != visible)
            // The pills data is serialized into the log only when showing.
            ZChatSDKLogger.trackJumboLogs(if (visible) "QUICK_PILLS_VISIBLE" else "QUICK_PILLS_GONE",
                dataOrNull = if (visible) dataClassToString(quickPills.pillsDataForJumboLog) else null)
        formActive = visible
        quickPills.visibility = if (visible) View.VISIBLE else View.GONE
        if(viewModel?.inputDisabled?.value != true){
            quickPills.visibility = View.GONE
        }
        // The typing container is hidden whenever pills are requested, even if the inputDisabled
        // check has just hidden the pills.
        if (visible) {
            messageInputSnippet?.hideTypingContainer()
        }
    }

    fun setExpandableBannerVisible(visible: Boolean) {
        // The tracking map always has the screen name. Banner tracking metadata is merged in only
        // when showing, and an empty map is used if the banner or its metadata is null.
        val map = hashMapOf<String, Any?>("screen_name" to "chat_screen").apply {
            if (visible) this.putAll(expandableBanner?.getTrackingMetaData() ?:  hashMapOf())
        }
        if (expandableBannerVisible != visible)
            ZChatSDKLogger.trackJumboLogs(if (visible) "EXPANDABLE_BANNER_VISIBLE" else "EXPANDABLE_BANNER_GONE",
                map)
        expandableBannerVisible = visible
        // expandableBanner is nullable, so these visibility calls do nothing when it is absent,
        // while the flag is still updated.
        expandableBanner?.visibility = if (visible) View.VISIBLE else View.GONE
        if(viewModel?.inputDisabled?.value != true){
            expandableBanner?.visibility = View.GONE
        }
    }

    fun setCallVisibilityBannerVisible(visible: Boolean) {
        // When shown, the call visibility response id is attached to the log, and it may be null.
        if (callVisibilityBannerVisible!=visible)
            ZChatSDKLogger.trackJumboLogs(
                if(visible) "CALL_VISIBILITY_BANNER_SHOWN" else "CALL_VISIBILITY_BANNER_GONE",
                dataOrNull =  if(visible) viewModel?.callVisibilityResponse?.id else null
            )
        callVisibilityBannerVisible = visible
        callVisibilitySnippet?.visibility = if(visible) View.VISIBLE else View.GONE
        if(viewModel?.inputDisabled?.value != true){
            callVisibilitySnippet?.visibility = View.GONE
        }
    }

    /**
     * When changeState is false, the view visibility changes but the flag is not updated. A later
     * call then compares against the old flag and may log again.
     */
    fun setActionableBannerVisible(visible: Boolean, changeState: Boolean) {
        if (actionableBannerVisible != visible)
            // A tag that is not a String becomes the text "null" in the log map.
            ZChatSDKLogger.trackJumboLogs(if(visible) "ACTIONABLE_BANNER_VISIBLE" else "ACTIONABLE_BANNER_GONE",
                hashMapOf("actionableBannerType" to (bottomActionBanner.tag as? String).toString()))
        if (changeState) {
            actionableBannerVisible = visible
        }
        bottomActionBanner.visibility = if (visible) View.VISIBLE else View.GONE
        if(viewModel?.inputDisabled?.value != true){
            bottomActionBanner.visibility = View.GONE
        }
    }
}
