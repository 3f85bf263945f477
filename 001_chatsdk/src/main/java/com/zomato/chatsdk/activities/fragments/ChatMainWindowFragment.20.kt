/*
 * Hosts the chat window screen: it keeps references to its views, the view model and the input
 * interaction, and forwards each state the view model publishes to a separate handler function
 * that receives this fragment and the new value. It is also an MQTT subscriber. Once every
 * configured topic is confirmed as subscribed, it counts the attempt, refreshes the view model and
 * may request the initial message fetch. On destroy it drops the input interaction's fragment
 * reference, leaves the MQTT client and marks the chat screen as not visible.
 */
package com.zomato.chatsdk.activities.fragments

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatInputInteraction
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.chatuikit.snippets.ClosingBannerViewType1
import com.zomato.chatsdk.chatuikit.snippets.TicketInputSnippet
import com.zomato.chatsdk.utils.ChatFCMTokenManager
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.views.ErrorStateBannerView
import com.zomato.chatsdk.views.FeedbackRateView
import com.zomato.lifecycle.observeNullable
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.StatusBarConfig
import com.zomato.ui.atomiclib.molecules.FlowLayout
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler

/**
 * Implements the no-content host, window-insets, MQTT subscriber, header interaction and media
 * selection callbacks, so other components can call back into this one fragment.
 */
class ChatMainWindowFragment : BaseChatFragment(),
    ChatNoContentViewHost,
    WindowInsetsHandler,
    MqttSubscriber,
    ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {

    lateinit var chatInputSnippet: ChatInputSnippet
    var messageInputSnippet: BaseMessageInputSnippet? = null
    lateinit var ticketInputSnippet: TicketInputSnippet
    lateinit var chatWindow: ChatWindow
    lateinit var contentLayout: LinearLayout
    lateinit var noContentView: ChatSDKNoContentView
    lateinit var progressBar: ProgressBar
    lateinit var errorStateBannerView: ErrorStateBannerView
    lateinit var flowLayout: FlowLayout
    lateinit var titleTextView: ZTextView
    lateinit var subtitleTextView: ZTextView
    lateinit var loaderProgressBar: ProgressBar
    lateinit var startIconView: ZIconFontTextView
    lateinit var actionLayout: LinearLayout
    lateinit var endIconView: ZIconFontTextView
    lateinit var feedbackContainer: FrameLayout
    lateinit var feedbackRateView: FeedbackRateView
    lateinit var ratingTitleTextView: ZTextView
    lateinit var actionButton: ZButton
    lateinit var bannerContainer: FrameLayout
    var closingBannerView: ClosingBannerViewType1? = null
    var roundedImageView: ZRoundedImageView? = null
    /**
     * Must be assigned before observeViewModel runs. Every use goes through a safe call, so while
     * this is null no observers are registered and topic callbacks return at once.
     */
    var viewModel: ChatSDKMainActivityVM? = null
    var inputInteraction: ChatInputInteraction? = null
    private var statusBarConfig: StatusBarConfig? = null
    var isViewCreated = false
    var isInputBlocked = false
    var isFeedbackShown = false

    /**
     * Binds every observer to this fragment as lifecycle owner. Each call adds another full set of
     * observers, so calling it twice makes every handler run twice per update.
     */
    fun observeViewModel() {
        viewModel?.chatPairState?.observeNullable(this) { handleChatPair(this, it) }
        viewModel?.replyPairState?.observeNullable(this) { handleReplyPair(this, it) }
        viewModel?.requestActionState?.observeNullable(this) { handleRequestAction(this, it) }
        viewModel?.submitPairState?.observeNullable(this) { handleSubmitPair(this, it) }
        viewModel?.csatPairState?.observeNullable(this) { handleCsatPair(this, it) }
        viewModel?.responseState?.observeNullable(this) { handleResponse(this, it) }
        viewModel?.pollResponseState?.observeNullable(this) { handlePollResponse(this, it) }
        viewModel?.appConfigState?.observeNullable(this) { handleAppConfigs(this, it) }
        viewModel?.boolState?.observeNullable(this) { handleBoolState(this, it) }
        viewModel?.pairState?.observeNullable(this) { handlePairState(this, it) }
        viewModel?.pairStateTwo?.observeNullable(this) { handlePairStateTwo(this, it) }
        viewModel?.sessionPairState?.observeNullable(this) { handleSessionPair(this, it) }
        viewModel?.uploadPairState?.observeNullable(this) { handleUploadPair(this, it) }
        viewModel?.flagState?.observeNullable(this) { handleFlagState(this, it) }
        viewModel?.errorStateHolder?.bannerState?.observeNullable(this) { handleErrorBanner(this, it) }
        viewModel?.pubSubState?.observeNullable(this) { handlePubSubChannel(this, it) }
        viewModel?.listState?.observeNullable(this) { handleListState(this, it) }
        viewModel?.intState?.observeNullable(this) { handleIntState(this, it) }
        viewModel?.indexState?.observeNullable(this) { handleIndexState(this, it) }
        // The holder's current value is read once, here. If the holder later gets a new value,
        // that value's mainPairState is not observed.
        viewModel?.mainHolder?.value?.mainPairState?.observeNullable(this) { handleMainPairState(this, it) }
        viewModel?.uploadState?.observeNullable(this) { handleUploadResponse(this, it) }
        viewModel?.integerState?.observeNullable(this) { handleIntegerState(this, it) }
        viewModel?.visibilityState?.observeNullable(this) { handleVisibilityState(this, it) }
        viewModel?.coreResponseState?.observeNullable(this) { handleCoreResponse(this, it) }
        viewModel?.mediaListState?.observeNullable(this) { handleMediaList(this, it) }
        viewModel?.dismissPairState?.observeNullable(this) { handleDismissPair(this, it) }
        // Unlike the lines above, this one and the next use plain observe rather than
        // observeNullable.
        viewModel?.observableState?.observe(this) { handleObservableList(this, it) }
        // As with mainHolder, only the repoHolder value present at this moment is observed.
        viewModel?.repoHolder?.value?.loadingState?.observe(this) { handleLoadingState(this, it) }
    }

    /**
     * The fragment reference, the MQTT subscription and the screen-visible flag are released
     * before the superclass teardown runs.
     */
    override fun onDestroy() {
        inputInteraction?.fragmentRef.clear()
        MqttClientProvider.client?.unsubscribe(this)
        ChatFCMTokenManager.setChatScreenVisible(false)
        super.onDestroy()
    }

    /**
     * May be called several times. It only acts once every topic in the MQTT configs reports as
     * subscribed for the view model's subscriber.
     */
    override fun onTopicSubscribed(topic: Array<out String>) {
        val vm = viewModel?:return
        val subscriber = vm.subscriber
        // If initData or the config list is null, the loop is skipped and the method goes on as if
        // all topics were subscribed.
        vm.initData?.collectMqttConfigs()?.forEach {
            val topic = it.topic
            // One missing topic ends the whole method. For example, with two configs and only one
            // subscribed, the attempt count and refresh are skipped until a later callback.
            if (!ChatCoreResourceUtils.isTopicSubscribed(subscriber, topic)) {
                //Topic not subscribed
                return
            }
        }

        // Counts only complete subscriptions.
        ++vm.subscribeAttempts
        vm.refreshState()

        val lastMessageId = vm.repoHolder.value.lastInternalMessageId
        // The first complete callback raises subscribeAttempts from 0 to 1, so retried is false.
        // From the second one onward it is true.
        val retried = (vm.subscribeAttempts > 1)
        // Fetches only if a last message id exists and this is the first complete subscription.
        if (lastMessageId != null && !vm.initialized) {
            vm.updateInitialFetch(retried)
        }
        // Set even when no fetch ran. If lastMessageId was null the first time, later callbacks
        // never call updateInitialFetch.
        vm.initialized = true
    }
}
