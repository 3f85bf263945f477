/*
 * Wires up the chat screen's views and connects their clicks to the view model once they exist.
 * setupViews builds the header from a ConversationResponse in the fragment arguments, hides the
 * error banner and retry screen, and tints the spinners and jump controls. It also installs
 * handlers for the retry screen, the error banner and the quick pills. Error-banner keys choose
 * which retry the view model runs, and key 400 re-sends the actions queued in messageList. All
 * lateinit views must be assigned before setupViews runs.
 */
package com.zomato.chatsdk.activities.fragments

import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatcorekit.network.response.ConversationResponse
import com.zomato.chatsdk.chatcorekit.network.response.FileUploadActionContent
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.BotMessageExceptionHandler
import com.zomato.chatsdk.chatsdk.ChatColorProvider
import com.zomato.chatsdk.chatsdk.ChatConfig
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatWindowInteractionHandler
import com.zomato.chatsdk.chatsdk.LifecycleEventDispatcher
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatsdk.WebviewFallbackLauncher
import com.zomato.chatsdk.chatsdk.isNetworkConnected
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.ActionableIcon
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.ChatHeaderType1Data
import com.zomato.chatsdk.chatuikit.data.ErrorStateBannerData
import com.zomato.chatsdk.chatuikit.data.QuickPillsItemData
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.helpers.getAtopColorFilter
import com.zomato.chatsdk.chatuikit.helpers.setRectangularBackground
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.ChatHeaderSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.chatuikit.snippets.ClosingBannerViewType1
import com.zomato.chatsdk.chatuikit.snippets.QuickPillsSnippet
import com.zomato.chatsdk.chatuikit.snippets.TopInfoBannerSnippet
import com.zomato.chatsdk.notification.ChatSdkNotificationUtil
import com.zomato.chatsdk.repositories.data.ActionOrigin
import com.zomato.chatsdk.repositories.data.RequestAction
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.views.ErrorStateBannerView
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.BucketData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.atomiclib.utils.setCircleShape
import com.zomato.ui.atomiclib.utils.setIconData
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Also serves as the interaction target for the chat window and the connectivity banner, because
 * setupViews passes itself as `this` to chatWindow.initInteraction and updateConnectivityBanner.
 */
class ChatMainWindowFragment :
    BaseChatFragment(),
    ChatNoContentViewHost,
    WindowInsetsHandler,
    MqttSubscriber,
    ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {
    /**
     * Reading any of these lateinit views before it is assigned throws
     * UninitializedPropertyAccessException, and setupViews touches most of them.
     */
    lateinit var progressBar: ProgressBar
    lateinit var chatWindow: ChatWindow
    lateinit var errorStateBanner: ErrorStateBannerView
    lateinit var retryLayout: ChatSDKNoContentView
    lateinit var errorStateBannerProgressBar: ProgressBar
    lateinit var restartChatLink: ZTextView
    lateinit var statusText: ZTextView
    lateinit var loadingProgressBar: ProgressBar
    lateinit var newMessageLayout: LinearLayout
    lateinit var newMessageIcon: ZIconFontTextView
    lateinit var dropDownIconLayout: LinearLayout
    lateinit var dropDownIcon: ZIconFontTextView
    var roundedImageView: ZRoundedImageView? = null
    lateinit var quickPills: QuickPillsSnippet
    lateinit var topInfoBanner: TopInfoBannerSnippet
    var chatHeaderSnippet: ChatHeaderSnippet? = null
    var fileUploadAction: FileUploadActionContent? = null
    var closingBanner2: ClosingBannerViewType1? = null
    var viewModel: ChatSDKMainActivityVM? = null
    /**
     * Receives dismissBannerCode(-1) when the retry screen's bottom button is tapped.
     */
    var listener: ActionListener? = null
    /**
     * When this is null, setupViews never calls chatWindow.initInteraction, and
     * interactionCallback is not read.
     */
    var inputInteraction: ChatWindowInteractionHandler? = null
    var isHeaderVisible: Boolean = false
    var actionableBannerVisible: Boolean = false
    var botTypingEnabled: Boolean = false
    var formActive: Boolean = false
    /**
     * Ends up true only when a header was built from the arguments and chatHeaderSnippet was
     * present to show it; every other path in setupViews leaves it false.
     */
    var isHeaderSet: Boolean = false

    /**
     * Actions queued for re-sending: banner key 400 copies them, clears this list and re-sends
     * each one under a single shared action id.
     */
    val messageList: ArrayList<RequestAction> = ArrayList()

    /**
     * Read only inside the inputInteraction branch of setupViews, so it must be set before
     * setupViews whenever inputInteraction is non-null.
     */
    lateinit var interactionCallback: LifecycleEventDispatcher

    /**
     * Runs once after the views are bound and leaves every control in its default state with its
     * handlers attached; later banner and pill taps call back into the view model.
     */
    fun setupViews() {
        // Clears system notifications for this conversation; nothing happens if viewModel,
        // initData or conversationId is null.
        viewModel?.initData?.conversationId?.let {
            ChatSdkNotificationUtil.cancelNotificationsForConversation(it)
        }
        // The labelled run lets a successful header setup leave early through return@headerSetup,
        // so only the failure paths reach the logging below.
        run headerSetup@{
            if (viewModel != null) {
                val conversationResponse =
                    arguments?.getSerializable("ARG_CONVERSATION")
                        as? ConversationResponse
                val data = conversationResponse?.let { response ->
                    // Subtitle lists the participant names, comma separated
                    var participantNames = ""
                    // For participants A, B and C this gives "A, B, C": the lastIndex check stops
                    // a trailing separator, and a null or empty list leaves the subtitle empty.
                    response.participants?.forEachIndexed { index, participant ->
                        participantNames += participant.name
                        if (index != response.participants?.lastIndex) {
                            participantNames += ", "
                        }
                    }
                    // Title is the conversation name and subtitle is the joined names; the image
                    // is added only when imageUrl is non-null, and the one actionable icon has a
                    // null action.
                    ChatHeaderType1Data(
                        TextData(response.conversationName),
                        TextData(participantNames),
                        response.imageUrl?.let { ImageData(it) },
                        listOf(
                            ActionableIcon(
                                IconData(
                                    iconCode = "e805",
                                    colorData = ColorData("grey", "600"),
                                ),
                                null,
                            ),
                        ),
                    )
                }
                if (data != null) {
                    isHeaderSet = true
                    chatHeaderSnippet?.let {
                        it.setData(data)
                        return@headerSetup
                    }
                }
            }
            // Reached when viewModel is null, the conversation argument is missing, or
            // chatHeaderSnippet is null.
            ZChatSDKLogger.trackJumboLogs(
                "MISSING_ESSENTIAL_DATA",
                hashMapOf("type" to "session_header"),
            )
            isHeaderSet = false
        }

        inputInteraction?.let { chatWindow.initInteraction(it, this, interactionCallback) }
        // Both the error banner and the retry screen start hidden, with their progress indicators
        // off.
        updateErrorState(false, false)
        setRetryState(false, false)
        retryLayout.setInteraction(
            object : ChatSDKNoContentView.ChatSDKNoContentViewInteraction {
                // Hides the retry screen and shows the chat again unless the view model reports
                // processing; a null value counts as not processing. It then stops if the fragment
                // is detached or its activity is finishing or destroyed, so no launch or retry
                // targets a dead activity.
                override fun onCenterButtonClicked() {
                    ZChatSDKLogger.trackJumboLogs(
                        "RETRY_SCREEN_BUTTON_CLICKED",
                        hashMapOf("screen_name" to "chat_screen"),
                    )
                    setRetryState(false, false)
                    if (!(viewModel?.isProcessing?.value ?: false)) setChatVisible(true)
                    val activity = this@ChatMainWindowFragment.takeIf { it.isAdded }?.activity
                        ?: return
                    if (activity.isFinishing || activity.isDestroyed) return
                    // With osLiteEnabled, the retry opens a web form for sessionId instead of
                    // restarting the view model's lifecycle with the stored payload args.
                    if (viewModel?.osLiteEnabled == true) {
                        WebviewFallbackLauncher.launchOsLiteForm(activity, sessionId)
                    } else {
                        viewModel?.retryLifeCycle(
                            ChatCoreResourceUtils.chatCoreData?.payloadArgs,
                            null,
                            null,
                            null,
                            null,
                        )
                    }
                }

                override fun onBottomButtonClicked() {
                    listener?.dismissBannerCode(-1)
                }
            },
        )

        // Both spinners are tinted with the accent color; a drawable with no indeterminate state
        // is skipped by the safe call.
        progressBar.indeterminateDrawable?.colorFilter = ChatUiKit.getAccentColor(context)
            .getAtopColorFilter()
        errorStateBannerProgressBar.indeterminateDrawable?.colorFilter = ChatUiKit.getAccentColor(context)
            .getAtopColorFilter()
        restartChatLink.setOnClickListener { restartSession(it) }

        newMessageLayout.setRectangularBackground(
            bgColor = ChatColorProvider.getJumpRecentBgColor(newMessageLayout.context),
            strokeColor = ChatColorProvider.getJumpRecentBorderColor(newMessageLayout.context),
        )
        newMessageLayout.setOnClickListener { onJumpToBottomClick(it) }
        // Icon tint falls back to the accent color when no jump-recent title color is configured
        val newMessageIconColor =
            ChatConfig.colorConfig
                ?.windowComponents
                ?.jumpRecentControlColor
                ?.titleColor
                ?: ChatUiKit.getAccentColorData()
        newMessageIcon.setIconData(
            iconData = IconData("E8FE"),
            defaultColor = ChatUiKit.getColor(newMessageLayout.context, newMessageIconColor),
        )

        // Draws the scroll-down control as a circle sized by size_20, using the same jump-recent
        // fill and border colors as the new-message pill.
        dropDownIconLayout.setCircleShape(
            ChatColorProvider.getJumpRecentBgColor(dropDownIconLayout.context),
            ChatUiKit.getDimension(R.dimen.size_20),
            ChatUiKit.getDimensionPixelOffset(R.dimen.corner_stroke_one),
            ChatColorProvider.getJumpRecentBorderColor(dropDownIconLayout.context),
        )
        dropDownIconLayout.setOnClickListener { onScrollDownClick(it) }
        // Same fallback as the new-message icon: the configured jump-recent title color if
        // present, otherwise the accent color.
        val dropDownIconColor =
            ChatConfig.colorConfig
                ?.windowComponents
                ?.jumpRecentControlColor
                ?.titleColor
                ?: ChatUiKit.getAccentColorData()
        dropDownIcon.setIconData(
            iconData =
                IconData(
                    iconCode = "E8FE",
                    colorData = ColorData(bucket = BucketData(ColorToken.COLOR_TEXT_DEFAULT)),
                ),
            defaultColor = ChatUiKit.getColor(dropDownIconLayout.context, dropDownIconColor),
        )
        errorStateBanner.setInteraction(
            object : ErrorStateBannerView.ErrorStateBannerListener {
                // Runs the right button's clickAction first, if there is one, and then acts on the
                // banner key. A null data or an unmatched key does nothing further.
                override fun onBannerAction(data: ErrorStateBannerData?) {
                    data
                        ?.rightButtonData
                        ?.clickAction
                        ?.let { performActions(listOf(it), ActionOrigin.GENERIC_ACTIONABLE) }
                    when (data?.key) {
                        // Key 50 restarts the chat and then hands chatWindow's failed messages to
                        // the view model to retry.
                        50 -> {
                            restartChat()
                            viewModel?.retryFailedMessages(chatWindow.failedMessages, null)
                        }
                        100 -> {
                            // Key 100 acts only while the network is connected: it marks a retry
                            // in progress and hides the connectivity banner. When offline, the tap
                            // does nothing beyond the clickAction.
                            if (isNetworkConnected()) {
                                viewModel?.setRetryInProgress(true)
                                updateConnectivityBanner(false, this@ChatMainWindowFragment)
                            }
                        }
                        200 -> {
                            viewModel?.setRetryInProgress(true)
                        }
                        400 -> {
                            // Every action re-sent for key 400 shares one fresh UUID. Looping over
                            // a copy keeps the loop off messageList itself if sending queues
                            // actions there again.
                            val actionId = UUID.randomUUID().toString()
                            val messagesCopy = ArrayList<RequestAction>()
                            messagesCopy.addAll(messageList)
                            messageList.clear()
                            messagesCopy.forEach {
                                viewModel?.sendRequestAction(
                                    it.actionContent,
                                    ActionOrigin.ERROR_STATE_BANNER,
                                    actionId,
                                    it.actionSource,
                                )
                            }
                        }
                        // Key 500 clears the bot-failure flag and sorts the FAILED bubbles tied to
                        // the last question id. The primary one goes to primaryZiaMessage, and if
                        // several are marked primary the last one wins; the rest go to the list. A
                        // null id retries nothing.
                        500 -> {
                            viewModel?.setBotMessageFailed(false)
                            // Retry the failed messages tied to the last Zia question
                            val id = chatWindow.lastZiaMessageQuestionId
                            id?.let {
                                var primaryZiaMessage: BaseBubbleData? = null
                                val associatedFailedMessages = ArrayList<BaseBubbleData>()
                                chatWindow.getAllAssociatedMessagesZiaMessages(it)?.filter { bubbleData ->
                                    bubbleData.deliveryStatus == DeliveryStatus.FAILED
                                }?.forEach { baseBubbleData ->
                                    when {
                                        baseBubbleData.ziaBaseMetaData?.isPrimaryZiaMessage == true -> primaryZiaMessage =
                                            baseBubbleData

                                        else -> associatedFailedMessages.add(baseBubbleData)
                                    }
                                }
                                // The retry runs on the main dispatcher in lifecycleScope, so it
                                // is cancelled with the fragment's lifecycle, and
                                // BotMessageExceptionHandler is added to the coroutine context.
                                lifecycleScope.launch(
                                    Dispatchers.Main +
                                        BotMessageExceptionHandler(CoroutineExceptionHandler.Key),
                                ) {
                                    viewModel?.retryBotAssociatedMessages(
                                        primaryZiaMessage,
                                        associatedFailedMessages,
                                    )
                                }
                            }
                        }
                    }
                }
            },
        )
        quickPills.setInteraction(
            object : QuickPillsSnippet.QuickPillsSnippetInteraction {
                // Logs the pill text and runs its action only when the action is a ChatBaseAction;
                // other action types are ignored.
                override fun onPillSelected(data: QuickPillsItemData) {
                    ZChatSDKLogger.trackJumboLogs(
                        "QUICK_PILL_SELECTED",
                        null,
                        data.buttonData.text,
                    )
                    (data.action as? ChatBaseAction)?.let {
                        performActions(listOf(it), ActionOrigin.GENERIC_ACTIONABLE)
                    }
                }

                // A long press only shows the pill's label as a toast.
                override fun onPillLongClicked(data: QuickPillsItemData) {
                    this@ChatMainWindowFragment.showToast(data.buttonData.text)
                }
            },
        )
        // Raises the top info banner above its siblings so views set up earlier do not cover it.
        topInfoBanner.bringToFront()
    }

}
