/*
 * Hosts the chat screen's message window and reacts to events around it. It marks sends that
 * failed, turns custom tap payloads into session updates, actions and new messages, and keeps the
 * view model's bot-failure flag and the retry flow up to date. The members share state through the
 * fragment's fields: `chatWindow` holds the message list, `viewModel` receives state changes and
 * `issueStatusType` decides which branch applies. Companion helpers take the fragment as an
 * argument and forward button, scroll, alert and reply events to its `chatWindow` or
 * `performActions`.
 */
package com.zomato.chatsdk.activities.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.zomato.chatsdk.chatcorekit.network.response.ChatAlertData
import com.zomato.chatsdk.chatcorekit.network.response.CreateIssueStatusType
import com.zomato.chatsdk.chatcorekit.network.response.DynamicNodeTapResponse
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatResponseParserUtils
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatColorProvider
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatSDKUtils
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatTextSnippetType3
import com.zomato.chatsdk.repositories.data.ActionOrigin
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.views.ErrorStateBannerView
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.atomiclib.utils.smoothScrollToPositionSnapStart
import java.lang.reflect.Type
import kotlin.jvm.internal.Ref

/**
 * The `lateinit` views must be assigned before any method here runs, or Kotlin throws on first
 * access.
 */
class ChatMainWindowFragment : BaseChatFragment(), ChatNoContentViewHost, WindowInsetsHandler,
    MqttSubscriber, ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener   {

    lateinit var errorStateBanner: ErrorStateBannerView
    lateinit var chatInputSnippet: ChatInputSnippet
    lateinit var chatWindow: ChatWindow
    /**
     * Holds a flag for bot typing, which none of the code here reads.
     */
    var botTypingEnabled: Boolean = false
    lateinit var containerLayout: LinearLayout
    var paddedLayout: ConstraintLayout? = null
    /**
     * Set from outside; it is attached to failure logs and chooses whether
     * `refreshZiaFailureState` checks for failed messages at all.
     */
    var issueStatusType: CreateIssueStatusType? = null
    var closingBannerVisible: Boolean = false
    lateinit var restartChatLink: ZTextView
    /**
     * Nullable, so every view-model call below is skipped silently while it is unset.
     */
    var viewModel: ChatSDKMainActivityVM? = null
    /**
     * Turns off fitsSystemWindows for `paddedLayout` and sends its insets to `applyWindowInsets`;
     * if `paddedLayout` is still null, the list passed holds a null entry.
     */
    fun setupWindowInsets() {
        setFitSystemWindowsForViews(arrayListOf(paddedLayout), false)
        handleInsets(paddedLayout, paddedLayout, paddedLayout) {
            this.applyWindowInsets(it)
        }
    }
    fun handleSendMessageFailure(internalMessageId: String) {
        // The message is looked up by its internal ID; an unknown ID gives null, which leads to
        // the else branch.
        val messageData = chatWindow.getMessageDataWithID(internalMessageId)?.second as BaseBubbleData?
        if (messageData?.deliveryStatus == DeliveryStatus.SENDING) {
            chatWindow.markFailedDelivery(internalMessageId,
                ChatColorProvider.getStatusIconColor(DeliveryStatus.SENDING),
                ChatSdkSettings.messageInfoConfig?.shouldHideLeftIcon == true
            )
            ZChatSDKLogger.trackJumboLogs( "SEND_MESSAGE_API_FAILED",
                internalMessageId = messageData?.internalMessageId,
                isNetworkConnected = ChatSDKUtils.isNetworkConnected().toString(),
                issueStatusType = issueStatusType?.toString()
            )
        } else {
            ZChatSDKLogger.trackJumboLogs( "SEND_MESSAGE_API_FAILED_AFTER_MQTT_SUCCESS",
                internalMessageId = messageData?.internalMessageId,
                isNetworkConnected = ChatSDKUtils.isNetworkConnected().toString(),
                issueStatusType = issueStatusType?.toString()
            )
        }
    }
    /**
     * Feeds a custom payload of any shape into the chat. It first logs the previous node, then
     * updates the session, runs the actions and adds the messages, and last re-keys the
     * originating message. Any early exit is logged under its own event name.
     */
    fun parseCustomDataResponse(internalMessageId: String?, bubbleData: Any?) {
        bubbleData?.let {
            val dynamicNodeTapResponse: DynamicNodeTapResponse? = try {
                // The anonymous `TypeToken` subclass keeps the full generic type for Gson to
                // deserialize into.
                val typeToken: Type = object : TypeToken<DynamicNodeTapResponse>() {}.getType()
                val gson = ChatResponseParserUtils.GSON
                // The payload is round-tripped through a Gson tree. `asJsonObject` throws when the
                // payload does not serialize to a JSON object, for example a plain string, and the
                // catch below turns that into null.
                gson.fromJson(
                    gson.toJsonTree(bubbleData).asJsonObject,
                    typeToken
                )

            } catch (e: Exception) {
                ZChatSDKLogger.logAndPrintException(e)
                null
            }
            dynamicNodeTapResponse?.let { dynamicTapResponse ->
                val messageIds = mutableListOf<String>()
                dynamicTapResponse.messages?.forEach { bodyRequest ->
                    bodyRequest.internalMessageId?.let { messageId ->

                        messageIds.add(messageId)
                    }
                }
                ZChatSDKLogger.trackJumboLogsWithTableName("one_support_events",
                    ZChatSDKLogger.defaultOneSupportEventsTableBuilder.apply {
                        setEventName("CUSTOM_DATA_PARSED")
                        // The same ID list is looked up for each field; the pair holds the
                        // previous internal message ID (first) and node content with page and
                        // journey IDs (second).
                        setPreviousPageId(viewModel?.getNodeContentPair(messageIds)?.second?.pageId)
                        setPreviousJourneyVariableId(viewModel?.getNodeContentPair(messageIds)?.second?.journeyVariableId)
                        setPreviousInternalMessageId(viewModel?.getNodeContentPair(messageIds)?.first)
                    }
                )
                // A returned session replaces the view model's current session before actions run
                // and messages are added.
                dynamicTapResponse.session?.let {
                    viewModel?.updateSession(it)
                }
                dynamicTapResponse.actions?.let { actions ->
                    performActions(actions, ActionOrigin.GENERIC_ACTIONABLE)
                }
                // Every returned message goes through `addOrUpdateMessageWithDelay`, in list
                // order.
                dynamicTapResponse.messages?.forEach { bodyRequest ->
                    addOrUpdateMessageWithDelay(bodyRequest)
                }
                // Runs only when the caller passed an ID. The local message then takes the
                // server's internal ID and timestamp from the response.
                internalMessageId?.let { messageId ->
                    updateMessageState(
                        oldInternalId = messageId,
                        newInternalId = dynamicTapResponse.internalMessageId,
                        timestampMillis = dynamicTapResponse.timestamp,
                        null
                    )
                }
            } ?: kotlin.run {
                ZChatSDKLogger.trackJumboLogsWithTableName("one_support_events",
                    ZChatSDKLogger.defaultOneSupportEventsTableBuilder.apply {
                        setEventName("UNABLE_TO_PARSE_CUSTOM_DATA")
                    }
                )
                // Stops after logging, so nothing is added when parsing fails.
                return
            }
        } ?: kotlin.run {
            ZChatSDKLogger.trackJumboLogsWithTableName("one_support_events",
                ZChatSDKLogger.defaultOneSupportEventsTableBuilder.apply {
                    setEventName("CUSTOM_DATA_NOT_FOUND")
                }
            )
            return
        }
    }
    /**
     * The failure flag is true only for a bot issue whose last received question has a failed
     * message. Any other status, or no recorded question ID, always sets it to false.
     */
    fun refreshZiaFailureState() {
        var ziaMsgFailed = false
        if(issueStatusType == CreateIssueStatusType.bot) {
            ziaMsgFailed = chatWindow.lastZiaMessageReceivedQuestionId?.let { questionId ->
                chatWindow.isFailedMessagePresentOfZia(questionId)
            } ?: false
        }
        if(ziaMsgFailed)
            viewModel?.setZiaFailureState(true)
        else viewModel?.setZiaFailureState(false)
    }
    companion object {
        /**
         * Walks the view tree depth-first. A `ChatTextSnippetType3` is matched before `ViewGroup`,
         * so its own children are not visited, and other leaf views are ignored.
         */
        fun setButtonsEnabledRecursively(view: View?, enable: Boolean) {
            when (view) {
                is ChatTextSnippetType3 -> {
                    view.setButtonEnabled(enable)
                }
                is ViewGroup -> {
                    val childCount = view.childCount
                    for (i in 0 until childCount) {
                        setButtonsEnabledRecursively(view.getChildAt(i), enable)
                    }
                }
            }
        }
        fun setDefaultItemAnimator(chatMainWindowFragment: ChatMainWindowFragment, it: RecyclerView) {
            // Puts a new `DefaultItemAnimator` on the fragment's `chatWindow`.
            chatMainWindowFragment.chatWindow.itemAnimator = DefaultItemAnimator()
        }
        fun scrollToPreviousBubble(
            idDialogShowingPlaceholder: Boolean,
            numberOfTimesScrollToPreviousBubbleInvoked: Ref.IntRef,
            chatMainWindowFragment: ChatMainWindowFragment,
            it: RecyclerView
        ) {
            // A detached list is not scrolled.
            if (!it.isAttachedToWindow) return

            // A shown dialog placeholder takes one more position
            val scrollToPos = if (idDialogShowingPlaceholder) {
                // The counter is offset by two when a placeholder is showing, otherwise by one. A
                // count of 3 gives position 1 or 2; results of 0 or below cause no scroll.
                numberOfTimesScrollToPreviousBubbleInvoked.element - 2
            } else {
                numberOfTimesScrollToPreviousBubbleInvoked.element - 1
            }

            if (scrollToPos > 0) {
                chatMainWindowFragment.chatWindow.smoothScrollToPositionSnapStart(scrollToPos)
            }
        }
        /**
         * Maps a button's identification ID to an action. The button's own `clickAction` wins over
         * the alert's default for that slot. A null button or an unknown ID does nothing.
         */
        fun handleAlertButtonClick(
            alertData: ChatAlertData,
            chatMainWindowFragment: ChatMainWindowFragment,
            it: ButtonData?
        ) {
            when (it?.identificationData?.id) {
                "positive_action" -> {
                    (it.clickAction ?: alertData.positiveChatAction)
                        ?.run {
                            chatMainWindowFragment.performActions(
                                listOf(this),
                                ActionOrigin.GENERIC_ACTIONABLE
                            )
                        }
                }
                "negative_action" -> {
                    (it.clickAction ?: alertData.negativeChatAction)
                        ?.run {
                            chatMainWindowFragment.performActions(
                                listOf(this),
                                ActionOrigin.GENERIC_ACTIONABLE
                            )
                        }

                }
                "neutral_action" -> {
                    (it.clickAction ?: alertData.neutralChatAction)
                        ?.run {
                            chatMainWindowFragment.performActions(
                                listOf(this),
                                ActionOrigin.GENERIC_ACTIONABLE
                            )
                        }
                }

            }
        }
        fun sendReplyMessage(
            chatMainWindowFragment: ChatMainWindowFragment,
            message: String,
            replyData: ReplyData,
            s: String? = null
        ) {
            // `s` is passed on as the post JSON string and defaults to null.
            chatMainWindowFragment.sendMessage(message, replyData, postJsonString = s)
        }
    }
    /**
     * Does nothing unless multi-message retry is switched on. With failed messages present it asks
     * the view model to retry, otherwise it restarts the chat. In both cases the right button is
     * updated with the failed count, which is zero after a restart.
     */
    override fun retryFailedMessages() {
        if(ChatSdkSettings.messageConfig?.isMultiMessageRetryAllowed != true) {
            return
        }
        chatWindow.getFailedMessages().let {
            if(it.isNotEmpty())
                viewModel?.requestRetry(true, null)
            else restartChat()
            updateRightButtonState(it.size)
        }
    }
}
