/*
 * Drives the main chat screen. On first start it applies SDK settings to the message input box,
 * window background and watermark banner, then replays the cached visibility flags onto each
 * banner and panel. List data arrives from the view model as pairs and is filtered before it
 * reaches ChatWindow. Full list updates drop SnippetMessageData and DataMessageBubbleContent, and
 * appended batches also skip bubbles whose messageId is already shown. Media URL, video
 * processing, connectivity and error banner results are each passed on to ChatWindow or to the
 * matching view. The lateinit views must be assigned before any handler runs, or reading them
 * throws UninitializedPropertyAccessException.
 */
package com.zomato.chatsdk.activities.fragments

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.zomato.chatsdk.chatcorekit.init.ChatSdkNotificationsData
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.FileUploadActionContent
import com.zomato.chatsdk.chatcorekit.network.response.MediaUrlResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.ChatUiMappers
import com.zomato.chatsdk.chatsdk.ChatWindowInteractionHandler
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.DataMessageBubbleContent
import com.zomato.chatsdk.chatuikit.data.ErrorStateBannerData
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.chatsdk.chatuikit.data.SnippetMessageData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatHeaderSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.chatuikit.snippets.TicketInputSnippet
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.utils.ChatFCMTokenManager
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.views.ErrorStateBannerView
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.atom.staticviews.StaticTextView
import com.zomato.ui.atomiclib.atom.staticviews.setTextData
import com.zomato.ui.atomiclib.data.image.ZImageData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.molecules.FlowLayout
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.setBackgroundImage
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

/**
 * Hosts the chat window and takes part in the no-content view, window-inset handling, MQTT
 * subscription, header interaction and media selection through the interfaces it implements.
 */
class ChatMainWindowFragment : BaseChatFragment(),
    ChatNoContentViewHost,
    WindowInsetsHandler,
    MqttSubscriber, ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {

    lateinit var chatWindow: ChatWindow
    lateinit var containerLayout: LinearLayout
    lateinit var chatInputSnippet: ChatInputSnippet
    /**
     * Nullable, and every call on it uses a safe call, so when it is null the input setup in
     * handleInitialStartup is skipped without error.
     */
    var messageInputSnippet: BaseMessageInputSnippet? = null
    lateinit var ticketInputSnippet: TicketInputSnippet
    lateinit var noContentView: ChatSDKNoContentView
    lateinit var progressBar: ProgressBar
    lateinit var errorStateBanner: ErrorStateBannerView
    lateinit var flowLayout: FlowLayout
    lateinit var restartChatLink: ZTextView
    lateinit var restartChatText: ZTextView
    lateinit var loadingProgressBar: ProgressBar
    lateinit var newMessageIcon: ZIconFontTextView
    lateinit var bottomLayout: LinearLayout
    var bannerContainer: LinearLayout? = null
    var bottomTextView: StaticTextView? = null
    var roundedImageView: ZRoundedImageView? = null
    var chatHeaderSnippet: ChatHeaderSnippet? = null
    /**
     * These flags hold the last requested state of each panel, and handleInitialStartup passes
     * them to the matching set…Visible or set…Visibility calls so the views come back in that
     * state.
     */
    var isHeaderVisible = false
    var isLoading = false
    var csatBannerVisible = false
    var inputSheetVisible = false
    var customReplyBoxEnabled = false
    var isErrorStateBannerProgressVisible = false
    var actionableBannerVisible = false
    var botTypingEnabled = false
    var closingBannerVisible = false
    var formActive = false
    var expandableBannerVisible = false
    var customBottomBannerVisible = false
    var bottomTextVisible = false
    var bottomImageVisible = false
    var isHeaderSet = false
    var callVisibilityBannerVisible = false

    var fileUploadAction: FileUploadActionContent? = null

    var viewModel: ChatSDKMainActivityVM? = null

    var listener: ActionListener? = null

    var inputInteraction: ChatWindowInteractionHandler? = null

    var pendingBubbles: ArrayList<UniversalRvData>? = null

    /**
     * A true flag runs the full first-start setup. A false flag only calls setChatVisible(true),
     * and only while isChatLoaded is not true; a null value also counts as not loaded.
     */
    private fun handleInitialStartup(initialStartup: Boolean) {
        if (initialStartup) {
            viewModel?.loadChatData("initialStartup", viewLifecycleOwner)
            // The interaction handler is attached only when both it and the input snippet are
            // non-null.
            inputInteraction?.let { messageInputSnippet?.setBaseMessageInputInteraction(it) }
            refreshInputOptions()
            messageInputSnippet?.setBackendConfigData(
                ChatSdkSettings.typingFeatureEnabled,
                ChatSdkSettings.typingSubscriptionThrottle,
                ChatSdkSettings.typingPublishingThrottle
            )
            ChatUiMappers.createMessageInputSnippetUiConfig(ChatSdkSettings.messageInputSnippetConfig).let { config ->
                messageInputSnippet?.setMessageInputBoxConfigs(config)
                // Bottom text is applied only when it exists and is non-empty, so an empty label
                // leaves the snippet's bottom text as it was.
                config.bottomText?.text?.takeIf { text -> text.isNotEmpty() }?.let {
                    messageInputSnippet?.setBottomText(config.bottomText)
                }
            }
            messageInputSnippet?.setColorConfig(
                ChatUiMappers.createMessageInputSnippetColors(
                    ChatSdkSettings.colorConfig?.windowComponents?.messageInputBox
                )
            )
            // The placeholder colour is applied only while a context is attached and ChatUiKit
            // resolves a colour; otherwise the view keeps its current background.
            context?.let {
                val colorInt =
                    ChatUiKit.getColor(it, ChatSdkSettings.chatWindowConfig?.chatBgImage?.placeHolderColor)
                colorInt?.let { color ->
                    view?.setBackgroundColor(color)
                }
            }
            // The image loads within the fragment's lifecycleScope, and a null or empty URL skips
            // loading entirely.
            ChatSdkSettings.chatWindowConfig?.chatBgImage?.url?.takeIf { url -> url.isNotEmpty() }?.let {
                chatWindow.setBackgroundImage(lifecycleScope, it)
            }
            // While a form is active the typing container is hidden, so free text and the form do
            // not show at the same time.
            if (formActive) {
                messageInputSnippet?.hideTypingContainer()
            }
            messageInputSnippet?.setInputHintText(ChatSdkSettings.inputBoxHint)
            val sessionPubSubData = viewModel?.chatSessionPubSubChannel?.value
            // The send button stays enabled unless disableSendButton is exactly true. Missing
            // session data or a null flag both leave it enabled.
            messageInputSnippet?.enableRightButton(
                sessionPubSubData?.chatWindowState?.disableSendButton != true, true
            )
            messageInputSnippet?.setSwitchParticipantsVisibility(false)
            context?.let {
                val watermarkBottomViewData = ChatSdkSettings.watermarkBottomViewData
                val colorInt = it.getColorFromData(watermarkBottomViewData?.bgColorData)
                colorInt?.let { color ->
                    bannerContainer?.setBackgroundColor(color)
                }
            }
            // The watermark label is built with text size 12, and the image that follows is shown
            // only when its data allows.
            bottomTextView?.setTextData(ZTextData.create(12, ChatSdkSettings.watermarkBottomViewData?.label))
            roundedImageView?.setImageDataWithVisibility(ZImageData.create(ChatSdkSettings.watermarkBottomViewData?.imageData))
            ChatSdk.sdkInitInterface?.setSDKOpenedSuccess(ChatCoreApiServiceEndPoints.getPrefix())
            // The window is scrolled to the bottom before it is made visible, so it opens on the
            // latest messages.
            chatWindow.scrollToBottom()
            refreshZiaFailureState()
            chatWindow.setVisibility(View.VISIBLE)
            setCsatBannerVisible(csatBannerVisible)
            setRestartChatBannerVisible(isHeaderVisible)
            setInputBoxVisibility(isLoading)
            setProgressBarVisibility(View.GONE)
            setErrorStateBannerProgressVisibility(isErrorStateBannerProgressVisible)
            setErrorStateBannerVisibility(customReplyBoxEnabled)
            setActionableBannerVisible(actionableBannerVisible, true)
            setTopInfoBannerVisible(botTypingEnabled)
            setClosingBannerVisible(closingBannerVisible)
            setQuickPillsVisible(formActive)
            setExpandableBannerVisible(expandableBannerVisible)
            setChatFormVisibility(inputSheetVisible)
            setCustomBottomBannerVisible(customBottomBannerVisible)
            setBottomTextVisible(bottomTextVisible)
            setBottomImageVisible(bottomImageVisible)
            // Header visibility depends only on isHeaderSet: VISIBLE when it is set, GONE
            // otherwise.
            chatHeaderSnippet?.setVisibility(if (isHeaderSet) View.VISIBLE else View.GONE)
            updateStatusBarStyle()
            setCallVisibilityBannerVisible(callVisibilityBannerVisible)
            // The retry state is cleared with both arguments false before retryFailedMessages
            // runs.
            setRetryState(false, false)
            retryFailedMessages()
            // The FCM token is synced only in the omni ticketing flow. The cached token and the
            // notifications flag may each be null and are passed through as they are.
            if (ChatCoreApiServiceEndPoints.isOmniTicketingFlow()) {
                val fcmTokenCacheData = ChatCoreResourceUtils.getFCMTokenCacheData()
                ChatFCMTokenManager.syncFCMTokenWithServer(
                    ChatSdkNotificationsData(
                        fcmTokenCacheData?.token,
                        fcmTokenCacheData?.notificationsEnabled
                    )
                )
            }
        } else if (viewModel?.isChatLoaded?.value != true) {
            setChatVisible(true)
        }
    }


    /**
     * Applies a full list update. resp.first goes to updateList unchanged, and resp.second is
     * filtered first.
     */
    private fun updateChatList(resp: Pair<Int, ArrayList<UniversalRvData>>) {
        val bubbles = ArrayList<UniversalRvData>()
        resp.second.forEach {
            if (it is SnippetMessageData || it is DataMessageBubbleContent) return@forEach
            bubbles.add(it)
        }
        // True when the chat has not finished loading, or when the first value of listLoadState is
        // false. For example, with isChatLoaded true and listLoadState (false, …) the button
        // shows. A null load state or a null view model gives false.
        val showScrollUpButton =
            viewModel?.let {
                it.isChatLoaded.value != true || it.repository.value.listLoadState.value?.first == false
            } ?: false
        chatWindow.updateList(resp.first, bubbles, showScrollUpButton)
        viewModel?.let {
            // The typing bubble is added after the list update, and only when showTypingBubble is
            // set.
            val typingBubble = if (it.showTypingBubble) ChatUiMappers.createTypingBubbleData() else null
            typingBubble?.let { bubble -> chatWindow.addTypingBubble(bubble) }
        }
    }

    /**
     * Appends a batch at the end. A BaseBubbleData is kept only if ChatWindow has no message with
     * its messageId, so duplicates are dropped. For example, incoming ids 5 and 6 with 5 already
     * shown add only 6. Other items are kept unless they are one of the two excluded types.
     */
    private fun addNewChatBubbles(resp: Pair<Boolean, ArrayList<UniversalRvData>>) {
        val bubbles = ArrayList<UniversalRvData>()
        resp.second.forEach {
            if (it is BaseBubbleData) {
                if (chatWindow.getMessageDataWithID(it.messageId) == null) {
                    bubbles.add(it)
                }
            } else if (it is SnippetMessageData || it is DataMessageBubbleContent) {
                return@forEach
            } else {
                bubbles.add(it)
            }
        }
        // resp.first is passed to addChatBubblesToEnd unchanged.
        chatWindow.addChatBubblesToEnd(bubbles, resp.first)

    }

    /**
     * resp.first identifies the media item that the returned URL is written back to.
     */
    private fun handleMediaUrlResponse(resp: Pair<String, ChatCoreBaseResponse<MediaUrlResponse>>) {
        when (resp.second.status) {
            // LOADING is ignored, so nothing changes until a final status arrives.
            ChatCoreApiStatus.LOADING -> Unit
            ChatCoreApiStatus.SUCCESS -> {
                // The URL and the session are each applied only when present, so a SUCCESS
                // carrying only a session still updates the view model.
                resp.second.data?.url?.let { url -> chatWindow.updateMediaUrl(resp.first, url) }
                resp.second.data?.session?.let { session -> viewModel?.updateSession(session) }
            }
            // The backend error body, possibly null, is shown with the second argument false.
            ChatCoreApiStatus.ERROR -> showApiError(resp.second.error?.backendErrorResponse, false)
            // The one remaining status is left to the host
            else -> listener?.handleFallbackStatus()
        }
    }

    private fun handleVideoProcessed(processedData: Pair<String, MediaMetaData?>) {
        // The metadata may be null and is passed to ChatWindow as it is.
        chatWindow.updateVideoProcessed(processedData.first, processedData.second)
    }

    private fun handleConnectivityChange(showBanner: Boolean) {
        // The fragment passes itself as the host for the connectivity banner.
        updateConnectivityBanner(showBanner, this)
    }

    private fun handleErrorStateBanner(data: ErrorStateBannerData?) {
        // The data is set before the visibility changes. Null data hides the banner, and any
        // non-null data shows it.
        errorStateBanner.setData(data)
        setErrorStateBannerVisibility(data != null)
    }
}
