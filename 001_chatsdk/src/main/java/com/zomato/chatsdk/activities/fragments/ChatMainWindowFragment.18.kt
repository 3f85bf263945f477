package com.zomato.chatsdk.activities.fragments

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatFormBottomSheet
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatSDKUtils
import com.zomato.chatsdk.chatsdk.ChatWindowInteractionHandler
import com.zomato.chatsdk.chatsdk.LifecycleEventDispatcher
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BottomActionBannerSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.chatuikit.snippets.CustomBottomBannerSnippet
import com.zomato.chatsdk.chatuikit.snippets.ExpandableBanner
import com.zomato.chatsdk.chatuikit.snippets.QuickPillsSnippet
import com.zomato.chatsdk.chatuikit.snippets.TicketInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.TopInfoBannerSnippet
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.utils.helpers.MqttAuthData
import com.zomato.chatsdk.utils.helpers.MqttTopicConfig
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.views.ErrorStateBannerView
import com.zomato.chatsdk.views.FeedbackRateView
import com.zomato.commons.helpers.BasePreferencesManager
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.atom.staticviews.StaticTextView
import com.zomato.ui.atomiclib.molecules.FlowLayout
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import java.lang.ref.WeakReference

class ChatMainWindowFragment : BaseChatFragment(),
    ChatNoContentViewHost,
    WindowInsetsHandler,
    MqttSubscriber,
    ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {

    lateinit var inputLayout: FrameLayout
    lateinit var chatInputSnippet: ChatInputSnippet
    lateinit var ticketInputSnippet: TicketInputSnippet
    lateinit var chatWindow: ChatWindow
    lateinit var chatFormLayout: LinearLayout
    lateinit var noContentView: ChatSDKNoContentView
    lateinit var progressBar: ProgressBar
    lateinit var errorStateBannerProgressBar: ProgressBar
    lateinit var errorStateBanner: ErrorStateBannerView
    lateinit var flowLayout: FlowLayout
    lateinit var restartChatLink: ZTextView
    lateinit var restartChatText: ZTextView
    lateinit var loadingProgressBar: ProgressBar
    lateinit var newMessageLayout: LinearLayout
    lateinit var newMessageTextView: ZTextView
    lateinit var newMessageIcon: ZIconFontTextView
    lateinit var bottomLayout: LinearLayout
    lateinit var iconFontTextView: ZIconFontTextView

    lateinit var quickPills: QuickPillsSnippet
    lateinit var feedbackLayout: FrameLayout

    lateinit var feedbackRateView: FeedbackRateView
    lateinit var questionView: ZTextView

    lateinit var restartChatBanner: FrameLayout

    lateinit var closingBanner: LinearLayout
    lateinit var closingText: ZTextView
    lateinit var closingPrimaryButton: ZButton
    lateinit var closingSecondaryButton: ZButton

    lateinit var bottomActionBanner: BottomActionBannerSnippet
    lateinit var topInfoBanner: TopInfoBannerSnippet
    var expandableBanner: ExpandableBanner? = null

    lateinit var feedbackProgress: FrameLayout
    lateinit var feedbackSubmitProgressBar: ProgressBar

    var customBottomBanner: CustomBottomBannerSnippet? = null
    var bannerContainer: LinearLayout? = null
    var bottomTextView: StaticTextView? = null
    var roundedImageView: ZRoundedImageView? = null
    var paddedLayout: ConstraintLayout? = null
    var chatHeaderSnippet: com.zomato.chatsdk.chatuikit.snippets.ChatHeaderSnippet? = null
    var callVisibilitySnippet: com.zomato.chatsdk.chatuikit.snippets.ChatCallVisibilitySnippet? =
        null
    var viewModel: ChatSDKMainActivityVM? = null

    var inputInteraction: ChatWindowInteractionHandler? = null
    var chatFormController: ChatFormBottomSheet? = null

    var botTypingEnabled = false

    val interactionCallback = LifecycleEventDispatcher()


    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        inputLayout = view.findViewById(R.id.input_layout)
        chatInputSnippet = view.findViewById(R.id.input_snippet)
        ticketInputSnippet = view.findViewById(R.id.ticket_input_snippet)
        chatWindow = view.findViewById(R.id.chat_window)
        chatFormLayout = view.findViewById(R.id.chat_form)


        noContentView = view.findViewById(R.id.retry_layout)
        progressBar = view.findViewById(R.id.progress_bar)
        errorStateBannerProgressBar = view.findViewById(R.id.error_state_banner_progress_bar)
        errorStateBanner = view.findViewById(R.id.error_state_banner)

        flowLayout = view.findViewById(R.id.restart_chat_container)
        restartChatLink = view.findViewById(R.id.restart_chat_link)
        restartChatText = view.findViewById(R.id.restart_chat_text)
        loadingProgressBar = view.findViewById(R.id.restart_chat_progress_bar)

        newMessageLayout = view.findViewById(R.id.new_message_layout)
        newMessageTextView = view.findViewById(R.id.new_message_text_view)
        newMessageIcon = view.findViewById(R.id.new_message_icon)

        bottomLayout = view.findViewById(R.id.drop_down_icon_layout)
        iconFontTextView = view.findViewById(R.id.drop_down_icon)


        quickPills = view.findViewById(R.id.quick_pills)
        feedbackLayout = view.findViewById(R.id.feedbackLayout)

        feedbackRateView = view.findViewById(R.id.feedbackRateView)
        questionView = view.findViewById(R.id.question)
        restartChatBanner = view.findViewById(R.id.restart_chat_banner)

        closingBanner = view.findViewById(R.id.closing_banner)
        closingText = view.findViewById(R.id.closing_text)
        closingPrimaryButton = view.findViewById(R.id.closing_primary_button)
        closingSecondaryButton = view.findViewById(R.id.closing_secondary_button)
        view.findViewById<com.google.android.flexbox.FlexboxLayout>(R.id.closing_buttons_container)


        bottomActionBanner = view.findViewById(R.id.bottom_action_banner)
        customBottomBanner = view.findViewById(R.id.custom_bottom_banner)
        topInfoBanner = view.findViewById(R.id.topInfoBanner)
        expandableBanner = view.findViewById(R.id.top_expandable_banner)
        feedbackProgress = view.findViewById(R.id.feedback_progress)
        feedbackSubmitProgressBar = view.findViewById(R.id.feedback_submit_progress_bar)
        bannerContainer = view.findViewById(R.id.bottom_tv_layout)
        bottomTextView = view.findViewById(R.id.bottom_text_view)
        roundedImageView = view.findViewById(R.id.bottom_image_view)
        paddedLayout = view.findViewById(R.id.parent_layout)

        view.findViewById<LinearLayout>(R.id.bottom_layout)
        chatHeaderSnippet = view.findViewById(R.id.chat_header_snippet)
        callVisibilitySnippet = view.findViewById(R.id.call_banner_snippet)

        setupViews()

        val args = arguments
        viewModel?.let {
            if (args != null) {
                val payload =
                    args.getSerializable("ARG_PAYLOAD_API_VARS")
                val conversationId = args.getString("ARG_CONVERSATION_ID")
                val conversationContext = args.getString("ARG_CONVERSATION_CONTEXT")
                val mqttAuth =
                    args.getSerializable("ARG_MQTT_AUTH_DATA") as? MqttAuthData
                val mqttConfig =
                    args.getSerializable("ARG_USER_MQTT_CONFIG") as? MqttTopicConfig

                it.initialize(
                    payload,
                    conversationId,
                    conversationContext,
                    mqttAuth,
                    mqttConfig
                )
            }
        }

        inputInteraction =
            ChatWindowInteractionHandler(this@ChatMainWindowFragment)
        context?.let { ctx ->
            chatFormController = ChatFormBottomSheet(
                WeakReference(ctx),
                chatFormLayout,
                this@ChatMainWindowFragment
            )
        }
        chatHeaderSnippet?.setHeaderSnippetInteraction(this)
        setupObservers()
        // Show the loader only while the chat has not been loaded yet.
        if (viewModel?.isChatLoaded?.value != true) {
            showLoader(true)
        }
        val lifecycle = viewLifecycleOwner.lifecycle
        interactionCallback.lifecycleReference = WeakReference(lifecycle)
        lifecycle.addObserver(interactionCallback)

    }

    override fun onResume() {
        super.onResume()
        ZChatSDKLogger.trackJumboLogs("CHAT_WINDOW_RESUME")
        viewModel?.apply {
            isInBackground = false
            if (isChatLoaded.value == true && !isLoading) {
                val hasInternet = ChatSDKUtils.isNetworkConnected()
                val pollingEnabled =
                    com.zomato.chatsdk.chatsdk.ChatSdkSettings.enableGetMessageApiPolling
                if (!hasInternet || !pollingEnabled) {
                    refreshMessages()
                }
            }
        }
        ChatSdk.activeConversationId =
            ChatCoreResourceUtils.getChatCoreData()?.conversationId
        viewModel?.attachLifecycleOwner(viewLifecycleOwner)

        BasePreferencesManager.putInt("chat_total_unread_messages", 0)
    }

    override fun onStop() {
        super.onStop()
        ZChatSDKLogger.trackJumboLogs("CHAT_WINDOW_EXIT")
        viewModel?.apply {
            isInBackground = true
            if (isChatLoaded.value == true) {
            }
        }
        ChatSdk.activeConversationId = null
        viewModel?.onWindowStopped(activity?.isFinishing ?: false)
    }
}
