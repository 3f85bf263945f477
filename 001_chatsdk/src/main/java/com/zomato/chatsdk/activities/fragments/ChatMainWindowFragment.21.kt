/*
 * Runs the main chat screen. It parses each MQTT payload into a type-tagged envelope and sends it
 * to the chat window, the view model, the message input or the action pipeline, depending on the
 * type. It also fills the header from server data, stores the no-content retry state, and hides
 * every chat section while loading. The view model, the message input snippet and the formActive
 * flag gate much of this handling. Every lateinit view must be assigned before any callback
 * reaches it, because reading an unassigned lateinit property throws
 * UninitializedPropertyAccessException.
 */
package com.zomato.chatsdk.activities.fragments

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.google.android.material.appbar.AppBarLayout
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.BlueTickMessage
import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatHeaderData
import com.zomato.chatsdk.chatcorekit.network.response.ChatSessionPubSubChannel
import com.zomato.chatsdk.chatcorekit.network.response.MessageBody
import com.zomato.chatsdk.chatcorekit.network.response.MqttMessageData
import com.zomato.chatsdk.chatcorekit.network.response.MqttTypingEvent
import com.zomato.chatsdk.chatcorekit.tracking.ChatJumboEventMetadata
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatcorekit.utils.deserializeStringifiedClass
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.ChatUserUtils
import com.zomato.chatsdk.chatsdk.ContextHolder
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.ActionableIcon
import com.zomato.chatsdk.chatuikit.data.ChatHeaderType1Data
import com.zomato.chatsdk.chatuikit.data.ChatSDKNoContentViewData
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.BottomActionBannerSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatHeaderSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.chatuikit.snippets.CustomBottomBannerSnippet
import com.zomato.chatsdk.chatuikit.snippets.ExpandableBanner
import com.zomato.chatsdk.chatuikit.snippets.QuickPillsSnippet
import com.zomato.chatsdk.chatuikit.snippets.TicketInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.TopInfoBannerSnippet
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.data.ActionOrigin
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.views.ErrorStateBannerView
import com.zomato.chatsdk.views.FeedbackRateView
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.staticviews.StaticTextView
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.molecules.FlowLayout
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler

/**
 * ChatMainWindowFragment is the primary fragment that hosts core chat elements,
 * including dynamic headers, message inputs, action banners, view-switching logic,
 * and MQTT Pub/Sub updates.
 */
class ChatMainWindowFragment : 
    BaseChatFragment(), 
    ChatNoContentViewHost, 
    WindowInsetsHandler, 
    MqttSubscriber, 
    ChatHeaderType1VH.ChatHeaderType1Interaction, 
    MediaSelectionListener {

    /**
     * Per-screen UI flags. Of these, the shown code reads only formActive, which suppresses typing
     * indicators while true, and writes only isHeaderSet, in showHeader.
     */
    private var actionableBannerVisible = false
    private var botTypingEnabled = false
    private var formActive = false
    private var isHeaderSet = false
    private lateinit var chatWindow: ChatWindow
    private lateinit var closingBanner: LinearLayout
    private lateinit var chatFormLayout: LinearLayout
    private lateinit var retryLayout: ChatSDKNoContentView
    /**
     * Counts calls to clearContent, and getFailureCount reports it back to the no-content host
     * logic.
     */
    private var retryCount = 0
    private val fragmentId = ""
    private lateinit var inputLayout: FrameLayout
    /**
     * Nullable. The typing branch treats null as "do nothing", because
     * null?.isSwitchParticipantVisible() == false evaluates to false.
     */
    private var messageInputSnippet: BaseMessageInputSnippet? = null
    private lateinit var ticketInputSnippet: TicketInputSnippet
    private lateinit var restartChatProgressBar: ProgressBar
    private lateinit var flowLayout: FlowLayout
    /**
     * Stays null unless the host context implements ActionListener when the fragment attaches.
     */
    private var listener: ActionListener? = null
    private lateinit var errorStateBanner: ErrorStateBannerView
    private lateinit var quickPills: QuickPillsSnippet
    private lateinit var feedbackLayout: FrameLayout
    private lateinit var feedbackRateView: FeedbackRateView
    private lateinit var restartChatBanner: FrameLayout
    private lateinit var bottomActionBanner: BottomActionBannerSnippet
    private lateinit var topInfoBanner: TopInfoBannerSnippet
    private var expandableBanner: ExpandableBanner? = null
    private var customBottomBanner: CustomBottomBannerSnippet? = null
    private var bannerContainer: LinearLayout? = null
    private var bottomTextView: StaticTextView? = null
    private var roundedImageView: ZRoundedImageView? = null
    private var chatHeaderSnippet: ChatHeaderSnippet? = null
    
    /**
     * Nullable. Session updates skip when it is null, and message updates then pass null chat data
     * to the window.
     */
    private var viewModel: ChatSDKMainActivityVM? = null

    override fun getScreenName(): String = fragmentId

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The smart cast lets the attaching activity double as the action listener without a
        // separate registration step.
        if (context is ActionListener) listener = context
    }

    override fun getPageType(): String = "ChatMainWindowFragment"

    /**
     * The envelope is deserialized from deliveryStatsStatus. The playload argument is not read
     * here.
     */
    override fun onMessageReceived(playload: String?, deliveryStatsStatus: String?) {
        val mqttData = deserializeStringifiedClass(deliveryStatsStatus, MqttMessageData::class.java)
        // If deserialization yields null, the type is null too, so control falls to the else
        // branch and logs a null type.
        when (mqttData?.type) {
            "updateMessage" -> {
                // A message body without messageId is ignored. Otherwise the view model's mapper
                // converts it to collection data for an in-place update by id.
                val messageBody = mqttData.data as? MessageBody
                val messageId = messageBody?.messageId
                if (messageBody != null && messageId != null) {
                    val internalChatData = viewModel?.let {
                        it.chatDataMapper.value.toMessageSectionItem(messageBody)
                            ?.chatCollectionData
                    }
                    // Receives null data when viewModel is null or the mapper returns no section
                    // item.
                    chatWindow.updateMessageBody(messageId, internalChatData)
                }
            }
            "session" -> {
                val sessionPubSubChannel = mqttData.data as? ChatSessionPubSubChannel
                val chatSdkVM = viewModel
                if (sessionPubSubChannel != null && chatSdkVM != null) {
                    // Session changes go to the view model rather than the views, so whatever
                    // observes the view model decides how the screen reacts.
                    chatSdkVM.updateSession(sessionPubSubChannel)
                }
            }
            "message" -> {
                val messageBody = mqttData.data as? MessageBody
                if (messageBody != null) {
                    // The bubble is added or updated first, and the receipt is then logged with
                    // the MQTT client id and both message ids.
                    addOrUpdateMessageWithDelay(messageBody)
                    val metaData = ChatJumboEventMetadata(
                        clientId = ChatCoreResourceUtils.mqttInitData?.mqttClientId,
                        messageId = messageBody.messageId,
                        internalMessageId = messageBody.internalMessageId
                    )
                    ZChatSDKLogger.trackJumboLogsWithTableName(
                        builder = ZChatSDKLogger.getDefaultUnifiedChatEventsTableBuilder().apply {
                            setEventName("MQTT_MESSAGE_BUBBLE_RECEIVED")
                            setMetadata(metaData.toMap())
                        }
                    )
                }
            }
            "typingEvents" -> {
                val typingEvent = mqttData.data as? MqttTypingEvent
                // A typing indicator is shown only when all of these hold: the feature flag is on,
                // no form is active, and an input snippet exists with its switch-participant view
                // hidden.
                if (typingEvent != null && ChatSdkSettings.typingFeatureEnabled && !formActive && messageInputSnippet?.isSwitchParticipantVisible() == false) {
                    val userId = typingEvent.userId
                    // Drops typing events from the current user, so a user never sees their own
                    // indicator.
                    if (ChatUserUtils.isCurrentUser(typingEvent.clientId, userId)) return
                    
                    if (typingEvent.type == "start") {
                        messageInputSnippet?.let { inputSnippet ->
                            val context = ContextHolder.contextReference?.get() ?: ChatSdk.getApplicationContext()
                            val isTypingText = context?.resources?.getString(R.string.chat_sdk_is_typing) ?: ""
                            // Shows only the first space-separated word of the sender's name,
                            // followed by the localized typing text inside a regular-300 style
                            // tag. For example, a two-word name "A B" renders as "A" plus that
                            // text.
                            inputSnippet.showAutoHideTypingIndicator(
                                TextData(
                                    "${typingEvent.name?.split(' ')?.first()} <regular-300|$isTypingText>",
                                    null, null, null, null, null, null, null, null, null, null, null, null,
                                    1, 2
                                )
                            )
                        }
                    } else if (typingEvent.type == "end") {
                        // Any type other than "start" or "end" leaves the indicator unchanged.
                        messageInputSnippet?.hideTypingContainer()
                    }
                }
            }
            "actions" -> {
                // The cast keeps the element type unknown, so each element is checked and anything
                // that is not a ChatBaseAction is dropped. An empty or fully filtered list still
                // reaches performActions.
                val actionsList = mqttData.data as? List<*>
                actionsList?.let { list ->
                    val mapped = ArrayList<ChatBaseAction>()
                    list.forEach { element ->
                        if (element is ChatBaseAction) {
                            mapped.add(element)
                        }
                    }
                    performActions(mapped, ActionOrigin.GENERIC_ACTIONABLE)
                }
            }
            "blueTickMessages" -> {
                // Read receipts match only on internalMessageId, so messageId is passed as null.
                // The receipt marks the message read but not delivered.
                val blueTickMessage = mqttData.data as? BlueTickMessage
                val messageId = blueTickMessage?.internalMessageId
                if (blueTickMessage != null && messageId != null) {
                    updateMessageDeliveryStatus(
                        messageId = null,
                        internalMessageId = messageId,
                        read = true,
                        delivered = false
                    )
                }
            }
            "custom" -> {
                val chatCoreResponse = mqttData.data as? ChatCoreResponse
                if (chatCoreResponse != null) {
                    // Custom payloads apply their parts in a fixed order: messages first, then the
                    // session, then actions. Any absent part is skipped.
                    chatCoreResponse.messages?.forEach { messageBody ->
                        addOrUpdateMessageWithDelay(messageBody)
                    }
                    chatCoreResponse.session?.let { session ->
                        viewModel?.updateSession(session)
                    }
                    chatCoreResponse.actions?.let { actions ->
                        performActions(actions, ActionOrigin.GENERIC_ACTIONABLE)
                    }
                }
            }
            // The following event types need no handling on this screen
            "callbackUnreadMessage" -> {
            }
            "callbackSession" -> {
            }
            "callbackAgainButton" -> {
            }
            "event" -> {
            }
            else -> {
                // Unrecognized types, including a null type, are only logged. No view changes.
                ZChatSDKLogger.trackJumboLogs(
                    tag = "UNSUPPORTED_MQTT_EVENT",
                    message = mqttData?.type
                )
            }
        }
    }

    /**
     * Marks the header as set even when no header snippet exists and the method returns early.
     */
    override fun showHeader(header: ChatHeaderData) {
        isHeaderSet = true
        val headerSnippet = chatHeaderSnippet ?: return
        val title = header.title
        val subtitle = header.subtitle
        val profileImage = header.profileImage
        val headerRightIcons = header.rightIcons
        
        val actionableIcons = ArrayList<ActionableIcon>()
        // A null icon list produces an empty list. Each server icon becomes an ActionableIcon that
        // pairs the image with its action.
        if (headerRightIcons != null) {
            for (it in headerRightIcons) {
                actionableIcons.add(ActionableIcon(it.icon, it.iconAction))
            }
        }
        
        // Copies the header fields through unchanged, except that the right icons are passed in
        // their mapped form.
        headerSnippet.setData(ChatHeaderType1Data(
            title,
            subtitle,
            profileImage,
            actionableIcons,
            header.bottomRadius,
            header.topRadius,
            header.tagData,
            header.rightButton,
            header.leftIconData,
            header.bgLottieData
        ))
    }

    /**
     * Only fills the retry view with data. It does not change the view's visibility.
     */
    override fun showNoContentView(retryLayoutData: ChatSDKNoContentViewData) {
        retryLayout.setData(retryLayoutData)
    }

    /**
     * Reports that this screen has no app bar.
     */
    override fun getAppBarLayout(): AppBarLayout? = null

    override fun getFailureCount(): Int = retryCount

    override fun getNoContentView(): ChatSDKNoContentView? = retryLayout

    /**
     * Each clear counts as a failure, so three clears make getFailureCount return 3.
     */
    override fun clearContent() {
        retryCount++
    }

    /**
     * The loader state lives in the retry layout's own progress bar, so isLoaderVisible reads it
     * back from the same view.
     */
    override fun setLoaderVisible(visible: Boolean) {
        retryLayout.setProgressBarVisibility(visible)
    }

    override fun isLoaderVisible(): Boolean = retryLayout.getProgressBarVisibility()

    /**
     * Records on the view model that the error layout is ready, so the flag is lost if viewModel
     * is null.
     */
    override fun prepareErrorLayout() {
        viewModel?.errorLayoutPrepared = true
    }

    /**
     * Hides every chat section whatever the argument. The argument only drives the loading
     * indicator: true shows it and false hides it.
     */
    fun setChatVisible(visible: Boolean) {
        chatWindow.visibility = View.GONE
        inputLayout.visibility = View.GONE
        setProgressBarVisibility(if (visible) View.VISIBLE else View.GONE)
        feedbackLayout.visibility = View.GONE
        feedbackRateView.visibility = View.GONE
        restartChatBanner.visibility = View.GONE
        restartChatProgressBar.visibility = View.GONE
        errorStateBanner.visibility = View.GONE
        bottomActionBanner.visibility = View.GONE
        topInfoBanner.visibility = View.GONE
        closingBanner.visibility = View.GONE
        quickPills.visibility = View.GONE
        expandableBanner?.visibility = View.GONE
        chatFormLayout.visibility = View.GONE
        customBottomBanner?.visibility = View.GONE
        bannerContainer?.visibility = View.GONE
        bottomTextView?.visibility = View.GONE
        roundedImageView?.visibility = View.GONE
        chatHeaderSnippet?.visibility = View.GONE
        // Refreshes the status bar style after the visibility changes, since the visible sections
        // have just changed.
        updateStatusBarStyle()
    }
}
