/*
 * Hosts the main chat screen: a chat window, a progress bar, a restart-chat link and an optional
 * view model, while acting as host for several chat SDK callback interfaces. The static
 * updateConnectivityBanner drives the connectivity banner through the view model's banner manager.
 * It restarts the chat when asked to show the banner, retries failed messages when the banner
 * actually disappears, and logs each real change in visibility. Hiding a banner that was showing
 * reads chatWindow, so that view must already be assigned.
 */
package com.zomato.chatsdk.activities.fragments

import android.widget.ProgressBar
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ActionInputBottomSheetType1Data
import com.zomato.chatsdk.activities.AudioInputBottomSheetChatSDKFragment
import com.zomato.chatsdk.activities.TextInputBottomSheetFragmentData
import com.zomato.chatsdk.chatcorekit.network.response.ChatWindowState
import com.zomato.chatsdk.chatcorekit.network.response.CustomReplyBoxContent
import com.zomato.chatsdk.chatcorekit.network.response.FormBottomSheetData
import com.zomato.chatsdk.chatcorekit.network.response.ItemSelectionV2ChatAction
import com.zomato.chatsdk.chatcorekit.tracking.ChatJumboEventMetadata
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatColorProvider
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatRefreshListener
import com.zomato.chatsdk.chatsdk.ChatSDKUtils
import com.zomato.chatsdk.chatsdk.ErrorBannerFactory
import com.zomato.chatsdk.chatsdk.ImagePreviewLauncher
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler

class ChatMainWindowFragment : BaseChatFragment(), ChatNoContentViewHost, WindowInsetsHandler,
    MqttSubscriber, ChatHeaderType1VH.ChatHeaderType1Interaction, MediaSelectionListener {

    /**
     * These lateinit views must be set before use; a shown-to-hidden banner change calls
     * chatWindow.getFailedMessages() and would throw UninitializedPropertyAccessException if
     * chatWindow is unset.
     */
    lateinit var chatWindow: ChatWindow
    lateinit var progressBar: ProgressBar
    lateinit var restartChatLink: ZTextView
    /**
     * When null, every banner-manager step, the restored callback and the retry are skipped, but
     * restartChat and the visibility log can still run.
     */
    @JvmField
    var viewModel: ChatSDKMainActivityVM? = null

    @JvmField
    var callVisibilityBannerVisible = false

    /**
     * Contract the host supplies for sending replies and audio, updating bubbles, opening and
     * submitting input and form sheets, dismissing banners, and the inherited refresh and
     * image-preview callbacks.
     */
    interface ActionListener : ChatRefreshListener, ImagePreviewLauncher {
        fun sendReplyWithState(text: String, quotedMessage: ReplyData?, nextState: ChatWindowState?, overrideBubbleContent: CustomReplyBoxContent?)
        fun resetInputState()
        fun addBubble(bubble: BaseBubbleData)
        fun updateBubbleProgress(bubble: BaseBubbleData, progress: Float)
        fun handleInputSubmit(text: String, rawText: String?, actionId: Int?)
        fun showTextInputSheet(textInputBottomSheetFragmentData: TextInputBottomSheetFragmentData)
        fun sendAudioInput(audioBottomSheetFragmentData: AudioInputBottomSheetChatSDKFragment.AudioBottomSheetFragmentData, text: String, quotedMessage: ReplyData?, actionId: Int?)
        fun sendTextReply(text: String, quotedMessage: ReplyData?, actionId: Int?)
        fun handleActionInput(data: ActionInputBottomSheetType1Data, payloadData: ZiaBaseChatBubbleDataInterface?, recoveryCTA: Any?)
        fun handleItemSelection(chatAction: ItemSelectionV2ChatAction, storedMessage: String?, title: String?)
        fun dismissActiveInput()
        fun showFormSheet(formData: FormBottomSheetData)
        fun submitFormSheet(formData: FormBottomSheetData)
        fun dismissBannerCode(bannerCode: Int)
    }


    companion object {
        /**
         * Shows or hides the connectivity banner (banner id 100), retries failed messages once it
         * goes away and logs every change of its visibility.
         */
        @JvmStatic
        fun updateConnectivityBanner(isVisible: Boolean, fragment: ChatMainWindowFragment) {
            // Always false here, so the error banner is always built as if no call option is
            // visible.
            val isCallVisible = false
            // Read before the banner is added or removed, so the later comparison sees the state
            // before this call; the key matches the id removed below.
            val prevConnectivityBannerVisibility = fragment.viewModel?.bannerManager?.banners?.get(100) != null
            // Sampled once and reused for the banner text choice, the restored callback and the
            // logged metadata, so all three agree within one call.
            val isConnected = ChatSDKUtils.isNetworkConnected()
            if (isVisible) {
                // Runs before the banner is added, every time visibility is requested, even if the
                // banner was already showing.
                fragment.restartChat()
            }
            fragment.viewModel?.bannerManager?.let { bannerManager ->
                if (isVisible) {
                    bannerManager.addBanner(
                        ErrorBannerFactory.buildErrorBanner(
                            isConnected,
                            isCallVisible,
                            TextData(
                                ChatSDKUtils.getStringResource(R.string.chat_sdk_no_internet_banner_text),
                                ChatColorProvider.getErrorBannerTitleColor()
                            ),
                            TextData(
                                ChatSDKUtils.getStringResource(R.string.chat_sdk_no_agent_banner_text),
                                ChatColorProvider.getErrorBannerTitleColor()
                            )
                        )
                    )
                } else {
                    bannerManager.removeBanner(100)
                }
            }

            // Example: isVisible true with the network up adds the banner and also calls
            // onConnectivityRestored.
            if (isVisible && isConnected) {
                fragment.viewModel?.onConnectivityRestored()
            }

            // Only real transitions reach here. Example: banner present (prev true) and isVisible
            // false retries the window's failed messages and logs CONNECTIVITY_BANNER_GONE;
            // showing an already-present banner logs nothing.
            if (prevConnectivityBannerVisibility != isVisible) {
                if (!isVisible) {
                    fragment.viewModel?.retryFailedMessages(fragment.chatWindow.getFailedMessages(), null)
                }
                ZChatSDKLogger.trackJumboLogsWithTableName(
                    defaultUnifiedChatEventsTableBuilder = ZChatSDKLogger.getDefaultUnifiedChatEventsTableBuilder().apply {
                        if (isVisible)
                            setEventName("CONNECTIVITY_BANNER_VISIBLE")
                        else
                            setEventName("CONNECTIVITY_BANNER_GONE")
                        // The network state is logged as the string "true" or "false" rather than
                        // a boolean.
                        setMetadata(
                            ChatJumboEventMetadata(
                                isNetworkAvailable = if (isConnected) "true" else "false"
                            ).toMap()
                        )
                    }
                )
            }
        }
    }

}
