/*
 * Drives the chat screen's message list, its banners and its input area, reacting to incoming
 * message bodies and server errors. Incoming messages pass through addOrUpdateMessageWithDelay or
 * addOrUpdateMessage. Ones already known to the view model's message store or to the chat window
 * are rewritten in place, with their delivery status and text refreshed. New ones are handed to
 * the view model. updateMessageState handles sent-message acknowledgements and patches ids and
 * timestamps when no body is given. The lateinit views must be assigned before any of these
 * methods run, since every path reads chatWindow or the banners.
 */
package com.zomato.chatsdk.activities.fragments

import android.content.Context
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.BaseErrorResponse
import com.zomato.chatsdk.chatcorekit.network.response.FileUploadActionContent
import com.zomato.chatsdk.chatcorekit.network.response.MessageBody
import com.zomato.chatsdk.chatcorekit.tracking.UnifiedChatEventsTableBuilder
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.ChatWindowInteractionHandler
import com.zomato.chatsdk.chatsdk.ContextHolder
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.TextBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.ZiaChildVisibility
import com.zomato.chatsdk.chatuikit.helpers.createReadableTimeString
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.CustomBottomBannerSnippet
import com.zomato.chatsdk.chatuikit.snippets.TopInfoBannerSnippet
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.data.SendingMessageClientData
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.molecules.FlowLayout
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.atomiclib.data.text.TextData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every method below shares two pieces of state: viewModel, which owns the repository and the data
 * mapper, and chatWindow, which holds the rendered bubbles.
 */
class ChatMainWindowFragment :
    BaseChatFragment(),
    ChatNoContentViewHost,
    WindowInsetsHandler,
    MqttSubscriber,
    ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {
    lateinit var chatInputSnippet: ChatInputSnippet
    /**
     * Nullable, so switching participants has no visible effect until a snippet is assigned.
     */
    var messageInputSnippet: BaseMessageInputSnippet? = null
    lateinit var chatWindow: ChatWindow
    lateinit var flowLayout: FlowLayout
    lateinit var restartChatLink: ZTextView
    lateinit var iconFontTextView: ZIconFontTextView
    lateinit var topInfoBanner: TopInfoBannerSnippet
    var customBottomBanner: CustomBottomBannerSnippet? = null
    var fileUploadAction: FileUploadActionContent? = null
    var viewModel: ChatSDKMainActivityVM? = null
    var inputInteraction: ChatWindowInteractionHandler? = null
    var actionableBannerVisible: Boolean = false
    /**
     * Holds the top info banner's last requested visibility; setTopInfoBannerVisible compares
     * against it to detect a change.
     */
    var botTypingEnabled: Boolean = false
    /**
     * Records the requested state even when the live-chat check later forces the banner to GONE.
     */
    var customBottomBannerVisible = false

    fun setTopInfoBannerVisible(visible: Boolean) {
        // Logs only on a change, so repeated calls with the same value log nothing.
        if (botTypingEnabled != visible) {
            ZChatSDKLogger.trackJumboLogs(
                if (visible) "TOP_INFO_BANNER_VISIBLE" else "TOP_INFO_BANNER_GONE",
                hashMapOf(
                    "banner_id" to topInfoBanner.bannerData?.id.toString(),
                    "message" to topInfoBanner.bannerData?.message?.text.toString(),
                    "backgroundColor" to topInfoBanner.bannerData?.backgroundColor?.type.toString()
                )
            )
        }
        // The flag is stored before the live-chat check, so it keeps the request rather than the
        // shown state. For example, visible=true with live chat null leaves the flag true but the
        // banner GONE.
        botTypingEnabled = visible
        topInfoBanner.visibility = if (botTypingEnabled) View.VISIBLE else View.GONE
        // A false or null live-chat value both hide the banner, whatever was requested.
        if (viewModel?.isLiveChatEnabled?.value != true) {
            topInfoBanner.visibility = View.GONE
        }
    }

    /**
     * Stores any session carried by the error. It shows the server's product message if one
     * exists; only without it does showRetryMessageOn500 decide whether the generic retry text
     * appears.
     */
    fun showErrorToast(response: BaseErrorResponse?, showRetryMessageOn500: Boolean) {
        val errorSession = response?.data?.session
        if (errorSession != null) {
            viewModel?.updateErrorSession(errorSession)
        }
        response?.errorObject?.productMessage?.let {
            showToast(it)
        } ?: run {
            if (showRetryMessageOn500) {
                // Prefers the held context reference and falls back to the application context; if
                // both are null, an empty-string toast is shown.
                val context: Context? = ContextHolder.contextReference?.get() ?: ChatSdk.getApplicationContext()
                showToast(
                    context?.resources?.getString(
                        R.string.chat_sdk_retry_toast
                    ) ?: ""
                )
            }
        }
    }

    fun addOrUpdateMessageWithDelay(messageBody: MessageBody) {
        // Without a displayDelay the message is applied immediately on the caller's thread. With
        // one, say 1500, it is applied 1500 ms later on Main, and the launch is cancelled if the
        // lifecycle is destroyed first.
        messageBody.displayDelay?.toLong()?.let { delayMillis ->
            lifecycleScope.launch(Dispatchers.Main) {
                delay(delayMillis)
                addOrUpdateMessage(messageBody)
            }
        } ?: addOrUpdateMessage(messageBody)
    }

    /**
     * A message lacking either messageId or internalMessageId is ignored entirely.
     */
    override fun addOrUpdateMessage(messageBody: MessageBody) {
        ChatCoreResourceUtils.run {
            val messageId = messageBody.messageId
            val internalMessageId = messageBody.internalMessageId
            if (messageId != null && internalMessageId != null) {
                // Recorded for every complete message before the update-or-add decision.
                viewModel?.repo?.lastInternalMessageId = internalMessageId
                // Checking both the store and the window means a message present in either is
                // updated in place instead of being added twice.
                if (viewModel?.repo?.messageStore?.containsMessage(messageId) == true ||
                    chatWindow.getMessageDataWithID(messageId) != null
                ) {
                    val sectionItem = viewModel?.chatDataMapper?.toMessageSectionItem(messageBody)

                    chatWindow.updateMessageBody(messageId, sectionItem?.chatCollectionData)
                    viewModel?.repo?.updateInternalMessageId(messageId, internalMessageId)

                    // A null isReadByAll counts as unread. The awaiting flag is set only when
                    // deliveryStatus equals the awaiting constant.
                    updateMessageDeliveryStatus(
                        messageBody.messageId,
                        internalMessageId,
                        messageBody.isReadByAll ?: false,
                        messageBody.deliveryStatus == ZIA_MESSAGE_STATUS_AWAITING
                    )
                    updateMessageContent(messageId, messageBody)

                } else {
                    // Before a new message is added, the last bubble that still shows options has
                    // its quick replies hidden by posting GONE to the view model's gesture event.
                    if (ChatUiKit.getChatUiInitInterface()?.shouldHidePreviousMessages() == true) {
                        val ziaMessage =
                            chatWindow.getLastZiaMessageWithVisibleOptions() as? ZiaBaseChatBubbleDataInterface
                        val internalZiaMessageId = ziaMessage?.getInternalMessageId()

                        if (internalZiaMessageId != null) {
                            viewModel?.handlerQuickReplyGestureEvent?.value =
                                Pair(internalZiaMessageId, ZiaChildVisibility.GONE)
                        }
                    }
                    viewModel?.addMessage(messageBody)
                }
            }
        }
    }

    /**
     * With a body, the bubble is rebuilt from it and its content refreshed. Without one, only the
     * internal id and the timestamp are patched.
     */
    override fun updateMessageState(
        messageId: String?,
        internalId: String?,
        timestamp: Long?,
        messageBody: MessageBody?
    ) {

        val messageData = if (messageBody != null) {
            viewModel?.chatDataMapper?.toMessageSectionItem(
                messageBody
            )?.chatCollectionData
        } else null
        if (messageBody != null) {
            chatWindow.updateMessageBody(messageId, messageData)
        } else {
            internalId?.let { chatWindow.updateInternalMessageId(messageId!!, it) }
            timestamp?.let {
                // The label text comes from createReadableTimeString and is coloured with the
                // configured outgoing-message time colour.
                val timeLabelConfig = createReadableTimeString(timestamp)
                chatWindow.updateTimeStamp(
                    messageId, timestamp,
                    TextData(
                        timeLabelConfig,
                        ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.timeLabelColor,
                        null, null, null, null, null, null, null, null, null, null, null,
                        1, 2
                    )
                )
            }
        }
        // Read status is always reported as false here. With a null body, the awaiting comparison
        // is false as well.
        internalId?.let {
            viewModel?.repo?.updateInternalMessageId(messageId!!, internalId)
            updateMessageDeliveryStatus(
                messageId!!,
                internalId,
                false,
                messageBody?.deliveryStatus == ZIA_MESSAGE_STATUS_AWAITING
            )
        }
        messageBody?.let {
            updateMessageContent(messageId!!, it)
        }
    }

    /**
     * Runs only when the UI kit allows content updates. Bubbles are compared by text alone:
     * non-text bubbles on both sides compare as null and are left unchanged, while "Hi" versus "Hi
     * there" triggers an update.
     */
    fun updateMessageContent(messageId: String, messageBody: MessageBody) {
        if (ChatUiKit.getChatUiInitInterface()?.isContentUpdationAllowed() == true) {

            val pair = chatWindow.getMessageDataWithID(messageId)
            pair?.let { currentSection ->
                val currentMessage =
                    (pair.second as BaseBubbleData)

                val updatedMessage = viewModel
                    ?.chatDataMapper
                    ?.toMessageSectionItem(messageBody)?.chatCollectionData

                val existingText =
                    (currentMessage as? TextBubbleDataInterface)?.getText()?.text
                val updatedText =
                    (updatedMessage as? TextBubbleDataInterface)?.getText()?.text

                if (existingText != updatedText) {
                    // The first element of the window's pair is the bubble's position in the list.
                    val position = currentSection.first as Int

                    // Only when the window returns the updated local message is it pushed into
                    // every section of the store, keeping the store and the view in agreement.
                    val localMessage = chatWindow.updateMessageContentInAllMessageList(
                        position, currentMessage, updatedMessage
                    )

                    if (localMessage != null) {
                        viewModel?.let { parent ->
                            parent.repo.messageStore.sections.forEach {
                                it?.updateContentInAllMessageList(messageId, localMessage)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the top banner, this logs on every call, whether or not the state changed.
     */
    fun setCustomBottomBannerVisible(isVisible: Boolean) {
        customBottomBannerVisible = isVisible
        ZChatSDKLogger.trackJumboLogsWithTableName(
            builder = UnifiedChatEventsTableBuilder().apply {
                setEventName(
                    if (customBottomBannerVisible)
                            "CUSTOM_BOTTOM_BANNER_SNIPPET_VISIBLE"
                    else
                            "CUSTOM_BOTTOM_BANNER_SNIPPET_GONE"
                )
            }
        )
        customBottomBanner?.visibility = if (customBottomBannerVisible) View.VISIBLE else View.GONE
        // Padding is recomputed after the requested visibility is applied and before the live-chat
        // check can force the banner to GONE.
        updateBottomPadding(null)
        if (viewModel?.isLiveChatEnabled?.value != true) {
            customBottomBanner?.visibility = View.GONE
        }
    }

    override fun updateSwitchParticipantData(
        tagId: Int?,
        header: TextData?,
        name: TextData?
    ) {
        // Replaced on every call, even when the header is blank, so the next outgoing message
        // carries this tag and name.
        viewModel?.sendingMessageClientData =
            SendingMessageClientData(
                tagId,
                name?.text
            )
        // A null or blank header text removes the switch-participant display from the input.
        if (header == null || header.text.isNullOrBlank()) {
            messageInputSnippet?.removeSwitchParticipantData()
        } else {
            messageInputSnippet?.setSwitchParticipantData(header)
        }
    }

    companion object {
        /**
         * Compared against MessageBody.deliveryStatus to decide the awaiting flag passed to
         * updateMessageDeliveryStatus.
         */
        private const val ZIA_MESSAGE_STATUS_AWAITING = "awaiting"
    }
}
