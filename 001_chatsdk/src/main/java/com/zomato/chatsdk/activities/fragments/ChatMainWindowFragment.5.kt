/*
 * Holds the main chat screen fragment and the routine that maps one session update from the server
 * onto its views. Each call to processSessionForView passes over the channel in a fixed order:
 * blocker popup, status tracking, restart and closing banners, feedback, top and bottom banners,
 * header, input box, conversation bookkeeping, call banner, participant switching, custom bottom
 * banner and status bar. Every section either binds data and shows its view or hides it when its
 * part of the channel is absent, so each update restates the whole screen rather than patching it.
 * The fragment's fields hold the views and the small amount of state, the last status, bot flag
 * and status bar choice, that carries from one update to the next.
 */
package com.zomato.chatsdk.activities.fragments

import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.ChatSessionPubSubChannel
import com.zomato.chatsdk.chatcorekit.network.response.CreateIssueStatusType
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.BottomActionBannerClickListener
import com.zomato.chatsdk.chatsdk.BottomBannerTransitionCallback
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatWindowInteractionHandler
import com.zomato.chatsdk.chatsdk.FeedbackRatingHandler2
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatsdk.toCustomBottomBannerSnippetData
import com.zomato.chatsdk.chatsdk.toQuestionsAndTagsData
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.ActionableButton
import com.zomato.chatsdk.chatuikit.data.ActionableButtonWithSubtitle
import com.zomato.chatsdk.chatuikit.data.ChatCallSnippetDurationConfigData
import com.zomato.chatsdk.chatuikit.data.ChatCallVisibilitySnippetData
import com.zomato.chatsdk.chatuikit.data.ChatSDKNoContentViewData
import com.zomato.chatsdk.chatuikit.data.ClosingBannerType1ViewData
import com.zomato.chatsdk.chatuikit.data.ExpandableBannerViewData
import com.zomato.chatsdk.chatuikit.data.FeedbackRatingViewData
import com.zomato.chatsdk.chatuikit.data.QuestionsAndTagsData
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.BottomActionBannerData
import com.zomato.chatsdk.chatuikit.snippets.BottomActionBannerSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatCallVisibilitySnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.chatuikit.snippets.ClosingBannerViewType1
import com.zomato.chatsdk.chatuikit.snippets.CustomBottomBannerSnippet
import com.zomato.chatsdk.chatuikit.snippets.ExpandableBanner
import com.zomato.chatsdk.chatuikit.snippets.TicketInputSnippet
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.notification.ChatSdkNotificationUtil
import com.zomato.chatsdk.utils.helpers.FeedbackSelectionTypes
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.views.FeedbackRateView
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.StatusBarConfig
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.molecules.FlowLayout
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.setTextData
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown

/**
 * Fragment that owns the chat window, its input snippets and the banners around it; lateinit view
 * fields must be assigned before processSessionForView runs, or reading them throws.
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
     * Nullable, unlike the other input snippets; calls through it are skipped while it is null,
     * such as removing participant-switch data when a session has none.
     */
    var messageInputSnippet: BaseMessageInputSnippet? = null
    lateinit var ticketInputSnippet: TicketInputSnippet
    lateinit var chatWindow: ChatWindow
    lateinit var containerLayout: LinearLayout
    lateinit var retryLayout: ChatSDKNoContentView
    lateinit var progressBar: ProgressBar
    lateinit var restartChatContainer: FlowLayout
    lateinit var restartChatLink: ZTextView
    lateinit var restartChatText: ZTextView
    lateinit var loadingProgressBar: ProgressBar
    lateinit var feedbackRateView: FeedbackRateView
    lateinit var questionView: ZTextView
    lateinit var restartChatBanner: FrameLayout

    lateinit var bottomActionBanner: BottomActionBannerSnippet
    /**
     * The banner views below are optional, and every call through them uses a safe call, so a
     * missing view only skips binding while the matching visibility setter still runs.
     */
    var expandableBanner: ExpandableBanner? = null
    /**
     * Filled lazily from the closing ViewStub the first time a type-1 closing CTA arrives, then
     * reused for later updates.
     */
    var closingBanner2: ClosingBannerViewType1? = null
    var customBottomBanner: CustomBottomBannerSnippet? = null
    var bannerContainer: LinearLayout? = null
    var callVisibilitySnippet: ChatCallVisibilitySnippet? = null
    var viewModel: ChatSDKMainActivityVM? = null
    var listener: ActionListener? = null
    var inputInteraction: ChatWindowInteractionHandler? = null
    var statusBarConfig: StatusBarConfig? = null

    /**
     * Status from the previous session update, null before the first; compared with each new
     * status to decide whether the scroll lock is reset.
     */
    var issueStatusType: CreateIssueStatusType? = null
    /**
     * One shared handler instance, handed to the closing banner on every update instead of
     * creating a new one.
     */
    val chatHeaderInteraction: ChatHeaderInteraction = ChatHeaderInteraction()

    /**
     * Recomputed on every update; true only for a bot status in a session whose type equals
     * SessionType.NEW.
     */
    var isBotDisabled = false

    /**
     * Declared as an extension inside the companion, so the fragment's fields and methods are
     * reached through the receiver rather than through a Companion instance.
     */
    companion object {
        /** Maps a session channel onto the screen's banners, header, feedback, input box and status bar. */
        fun ChatMainWindowFragment.processSessionForView(channel: ChatSessionPubSubChannel) {

            // A blocker hides the chat and shows the retry layout filled from the popup, but the
            // method does not return here, so every section below still updates the hidden views.
            if (channel.shouldShowBlockerPopup == true) {
                retryLayout.setData(
                    ChatSDKNoContentViewData(
                        title = channel.blockerPopup?.title,
                        image = channel.blockerPopup?.image,
                        subtitle = channel.blockerPopup?.message,
                        retryButtonData = channel.blockerPopup?.neutralAction,
                    ),
                )
                setChatVisible(false)
                updateRetryVisibility(true, true)
            }

            // On the first update issueStatusType is null, so any non-null status counts as a
            // change and resets the scroll lock; equal statuses leave it alone.
            if (issueStatusType != channel.status)
                chatWindow.resetScrollLockPosition()
            issueStatusType = channel.status
            // Example: status bot with sessionType equal to NEW.type gives true; status chat, or a
            // bot session of any other type, gives false.
            isBotDisabled = channel.status == CreateIssueStatusType.bot && channel.sessionType == ChatSessionPubSubChannel.SessionType.NEW.type

            // The type-1 closing CTA wins over the issue-resolved CTA: the fallback chain reaches
            // issueResolvedCta only when closingCtaType1 is null, and hides the restart banner
            // only when both are null.
            channel.closingCtaType1?.let { ctp1 ->
                val buttons = arrayListOf<ActionableButtonWithSubtitle?>()
                // Each server button becomes one button with a subtitle, and null entries in the
                // server list still produce an entry whose button fields are all null.
                ctp1.buttons?.forEach {
                    buttons.add(ActionableButtonWithSubtitle(
                        actionableButton = ActionableButton(
                            button = it.actionButton?.button,
                            buttonAction = it.actionButton?.buttonAction
                        ),
                        titleDataWithMarkdownSupport = it.subtitle
                    ))
                }

                val closingBanner2Data = ClosingBannerType1ViewData(
                    title = ctp1.title,
                    buttons = buttons,
                    alignment = ctp1.alignment,
                    cta_type = ctp1.type,
                    id = ctp1.id
                )
                if (closingBanner2 == null) {
                    // A ViewStub can be inflated only once, so the result is kept in
                    // closingBanner2; if the stub is not found or inflates to another type, the
                    // field stays null and the calls below are skipped.
                    closingBanner2 = (restartChatBanner.findViewById<View>(R.id.chat_closing_stub) as? ViewStub)?.inflate() as? ClosingBannerViewType1
                }
                closingBanner2?.setInteraction(chatHeaderInteraction)
                closingBanner2?.setData(closingBanner2Data)
                setRestartChatBannerVisible(true)
                // The restart frame hosts both the type-1 closing banner and the plain restart
                // text, so showing one hides the other; the issue-resolved path below does the
                // reverse.
                restartChatContainer.visibility = View.GONE
            } ?: channel.issueResolvedCta?.run {
                if ((contentData?.text.isNullOrEmpty()) &&
                    (contentData?.text.isNullOrEmpty())
                ) {
                    setRestartChatBannerVisible(false)
                    // With no content text the restart banner is hidden and the link and text
                    // views keep whatever they last showed.
                    return@run
                }

                restartChatText.setTextDataWithMarkdown(
                    ZTextData.create(
                        23,
                        textData = contentData,
                        color = R.color.sushi_grey_800
                    ),
                    isMarkdownEnabled = true
                )
                restartChatLink.setTextDataWithMarkdown(
                    ZTextData.create(
                        23,
                        textData = this.ctaTextData,
                        colorAttributeId = R.attr.color_text_brand,
                        color = R.color.sushi_red_400
                    ),
                    isMarkdownEnabled = true
                )
                // Restart text and link are laid out centered, both parsed as markdown.
                restartChatContainer.gravity = Gravity.CENTER_HORIZONTAL
                setRestartChatBannerVisible(true)
                closingBanner2?.visibility = View.GONE
            } ?: setRestartChatBannerVisible(false)

            // The closing banner is separate from the restart frame above, so both can be visible
            // at once.
            channel.closingCta?.let {
                bindClosingCta(it)
                setClosingBannerVisible(true)
            } ?: setClosingBannerVisible(false)

            channel.feedback?.let {
                questionView.setTextData(
                    ZTextData.create(
                        23,
                        text = it.ratingTitle,
                        colorAttributeId = R.attr.color_text_primary,
                        color = R.color.sushi_grey_900
                    )
                )
                // Only the exact string "star" selects star ratings; any other value, including
                // null, falls back to emoji.
                feedbackRateView.setFeedbackSelectionType(
                    if (it.selectionType == "star") {
                        FeedbackSelectionTypes.star
                    } else {
                        FeedbackSelectionTypes.emoji
                    }
                )
                val feedbackViewDataList = arrayListOf<FeedbackRatingViewData>()

                it.questionnaire?.forEach { questionnaire ->

                    val rating = questionnaire.rating ?: return@forEach
                    val title = questionnaire.ratingName ?: return@forEach
                    val selectedImage = questionnaire.selectedData
                        ?: return@forEach
                    val unselectedImage = questionnaire.unSelectedData
                        ?: return@forEach

                    val qAndTList = arrayListOf<QuestionsAndTagsData>()
                    // Questions that toQuestionsAndTagsData cannot convert return null and are
                    // skipped, leaving the other questions of the rating in order.
                    questionnaire.questions?.forEach { ques ->
                        val data = ques.toQuestionsAndTagsData() ?: return@forEach
                        qAndTList.add(data)
                    }
                    // Both rating images are shown at a fixed 60 by 60 size, and the rating is
                    // narrowed with toInt().
                    val feedbackRatingViewData = FeedbackRatingViewData(
                        id = questionnaire.id,
                        feedbackRatingId = questionnaire.feedbackRatingId,
                        rating = rating.toInt(),
                        title = title,
                        defaultUnSelectedImageData = ImageData(unselectedImage, height = 60, width = 60),
                        defaultSelectedImageData = ImageData(selectedImage, height = 60, width = 60),
                        questionsAndTags = qAndTList,
                        false
                    )
                    feedbackViewDataList.add(feedbackRatingViewData)
                }
                feedbackRateView.setData(feedbackViewDataList)

                // The handler gets the view, the fragment and the raw feedback object, so rating
                // events can reach back into this screen.
                feedbackRateView.setInteraction(FeedbackRatingHandler2(feedbackRateView, this, it))
                setCsatBannerVisible(true)
            } ?: setCsatBannerVisible(false)

            channel.topExpandableBanner?.let {
                // When expandableBanner is null the data is not bound, yet the banner is still
                // marked visible.
                expandableBanner?.setData(
                    ExpandableBannerViewData(
                        title = it.headerData?.title,
                        subtitle = it.headerData?.subtitle,
                        body = it.body,
                        expandableBanner = it.isExpandable,
                        bgColor = it.bgColor,
                        borderColor = it.borderColor,
                        heightRatio = it.heightRatio,
                    ),
                )
                setExpandableBannerVisible(true)
            } ?: setExpandableBannerVisible(false)

            // Only the first bottom actionable banner is used; getSafely returns null for an empty
            // list, which hides the banner.
            channel.bottomActionableBanners?.getSafely(0)?.let { banner ->
                banner.title?.let { s ->
                    bottomActionBanner.setData(
                        BottomActionBannerData(
                            titleYellow = listOf(s),
                            actionableButton = ActionableButton(
                                button = banner.actionButton?.button,
                                buttonAction = banner.actionButton?.buttonAction
                            ),
                            backGroundColor = banner.backgroundColor
                        ),
                    )
                    // The banner type rides on the view's tag, and clicks are wrapped so the
                    // handler receives this fragment.
                    bottomActionBanner.tag = banner.bannerType
                    bottomActionBanner.setInteraction(BottomActionBannerClickListener(BottomActionHandler(this)))
                }

                setActionableBannerVisible(true, true)
            } ?: setActionableBannerVisible(false, true)

            // Runs after the banner visibility changes above, so swipe gestures are rebuilt for
            // the updated layout.
            chatWindow.refreshSwipeGestures()

            // A missing header is only logged as MISSING_ESSENTIAL_DATA with type session_header;
            // the previously shown header stays.
            channel.headerData?.let { showHeader(it) } ?: ZChatSDKLogger.trackJumboLogs(
                eventName = "MISSING_ESSENTIAL_DATA",
                fieldsMap = hashMapOf("type" to "session_header")
            )

            // Example: status chat shows the box; status bot shows it only when isReplyBoxVisible
            // is exactly true, so bot with null or false hides it; every other status hides it.
            val showInputBox = channel.status == CreateIssueStatusType.chat ||
                (channel.status == CreateIssueStatusType.bot && channel.isReplyBoxVisible == true)

            setInputBoxVisibility(showInputBox)

            // Marks the conversation as the active one and clears its pending notifications; with
            // no conversationId the earlier active id is kept.
            channel.conversationId?.let { convId ->
                ChatSdk.activeConversationId = convId
                ChatSdkNotificationUtil.cancelNotificationsForConversation(convId)
            }

            updateRightButtonState(null)
            // The typing bubble follows the window state sent with the session, including a null
            // state.
            updateBotTypingBubble(channel.chatWindowState)

            // Handle call visibility banner
            channel.callVisibilityBanner?.let { callVisibilityBannerData ->
                val data = ChatCallVisibilitySnippetData(
                    id = callVisibilityBannerData.id,
                    title = callVisibilityBannerData.titleData,
                    bgColor = callVisibilityBannerData.bgColor,
                    endImage = callVisibilityBannerData.image,
                    endTitle = callVisibilityBannerData.endTitle,
                    duration = ChatCallSnippetDurationConfigData(
                        seconds = callVisibilityBannerData.durationConfig?.seconds,
                        titleColor = callVisibilityBannerData.durationConfig?.color,
                        font = callVisibilityBannerData.durationConfig?.font
                    ),
                    border = callVisibilityBannerData.border
                )
                callVisibilitySnippet?.setData(data)
                setCallVisibilityBannerVisible(true)
            } ?: setCallVisibilityBannerVisible(false)


            channel.switchParticipantsData?.let { switchParticipantsData ->
                if (viewModel?.selectedClientData == null) {
                    updateSwitchParticipantData(
                        switchParticipantsData.defaultClientId,
                        switchParticipantsData.title,
                        switchParticipantsData.chatBubbleTitle
                    )
                    viewModel?.apply { currentSwitchParticipantsData = switchParticipantsData }
                }
            } ?: run {
                viewModel?.apply {
                    selectedClientData = null
                }
                viewModel?.apply {
                    currentSwitchParticipantsData = null
                }
                messageInputSnippet?.removeSwitchParticipantData()
            }

            channel.customBottomBannerData?.let {
                // Visibility follows visible == true, so null hides the banner, while the callback
                // and data are still bound for later transitions.
                setCustomBottomBannerVisible(visible = it.visible == true)
                customBottomBanner?.setCallback(BottomBannerTransitionCallback(this@processSessionForView, it))
                customBottomBanner?.setData(it.toCustomBottomBannerSnippetData(false))
            } ?: run {
                setCustomBottomBannerVisible(visible = false)
            }

            // Only the DARK type maps to TRANSPARENT_DARK; any other type maps to TRANSPARENT, and
            // an absent config clears the field. In both cases the field is assigned before
            // updateStatusBarStyle is called.
            channel.statusBarConfig?.let {
                statusBarConfig =
                    if (it.type == com.zomato.chatsdk.chatcorekit.network.response.StatusBarConfig.StatusBarType.DARK.type) {
                        StatusBarConfig.TRANSPARENT_DARK
                    } else {
                        StatusBarConfig.TRANSPARENT
                    }
                val isLightStatusBars = viewModel?.lightStatusBarsLD?.value ?: false
                updateStatusBarStyle()
            } ?: run {
                statusBarConfig = null
                val isLightStatusBars = viewModel?.lightStatusBarsLD?.value ?: false
                updateStatusBarStyle()
            }

        }
    }

}
