/*
 * Holds the view references and state flags for the chat SDK's main conversation screen, plus a
 * private helper object whose functions act on a fragment passed in to them. The helper applies
 * window insets to the padded root layout and the header, handles jump-to-bottom clicks, forwards
 * Zia child visibility to the chat window, and maps a Zia submit response status onto fragment
 * calls. A successful submit runs its actions, then updates the sent message's state, adds the bot
 * messages, updates the session channel and refreshes the Zia failure state, in that order. The
 * lateinit views must be assigned before any helper that touches chatWindow runs.
 */
package com.zomato.chatsdk.activities.fragments

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.CreateIssueStatusType
import com.zomato.chatsdk.chatcorekit.network.response.FileUploadActionContent
import com.zomato.chatsdk.chatcorekit.network.response.MessageBody
import com.zomato.chatsdk.chatcorekit.network.response.ZiaSubmitResponse
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatFormBottomSheet
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatWindowInteractionHandler
import com.zomato.chatsdk.chatsdk.LifecycleEventDispatcher
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatsdk.MediaTypeHandler
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.ActionableButton
import com.zomato.chatsdk.chatuikit.data.ZiaChildVisibility
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildData
import com.zomato.chatsdk.chatuikit.helpers.ScrollType
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.BottomActionBannerSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatCallVisibilitySnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatHeaderSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.chatuikit.snippets.ClosingBannerViewType1
import com.zomato.chatsdk.chatuikit.snippets.CustomBottomBannerSnippet
import com.zomato.chatsdk.chatuikit.snippets.ExpandableBanner
import com.zomato.chatsdk.chatuikit.snippets.QuickPillsSnippet
import com.zomato.chatsdk.chatuikit.snippets.TicketInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.TopInfoBannerSnippet
import com.zomato.chatsdk.repositories.data.ActionOrigin
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.views.ErrorStateBannerView
import com.zomato.chatsdk.views.FeedbackRateView
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.atom.staticviews.StaticTextView
import com.zomato.ui.atomiclib.data.StatusBarConfig
import com.zomato.ui.atomiclib.molecules.FlowLayout
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.atomiclib.utils.setPaddingInInt
import java.util.UUID

/**
 * Main conversation screen of the chat SDK. It hosts the chat window, the message input
 * snippets and the banners shown around them.
 */
class ChatMainWindowFragment :
    BaseChatFragment(),
    ChatNoContentViewHost,
    WindowInsetsHandler,
    MqttSubscriber,
    ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {

    /**
     * Reading any lateinit view before it is assigned throws UninitializedPropertyAccessException,
     * whereas the nullable snippets and banners below are read with safe calls and may stay null.
     */
    lateinit var inputLayout: FrameLayout
    lateinit var chatInputSnippet: ChatInputSnippet
    var messageInputSnippet: BaseMessageInputSnippet? = null
    lateinit var ticketInputSnippet: TicketInputSnippet
    lateinit var chatWindow: ChatWindow

    lateinit var containerLayout: LinearLayout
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
    var closingBanner2: ClosingBannerViewType1? = null
    var customBottomBanner: CustomBottomBannerSnippet? = null
    var bannerContainer: LinearLayout? = null

    var bottomTextView: StaticTextView? = null
    var roundedImageView: ZRoundedImageView? = null

    // Root layout that receives the window insets as padding
    var paddedLayout: ConstraintLayout? = null

    var chatHeaderSnippet: ChatHeaderSnippet? = null
    var callVisibilitySnippet: ChatCallVisibilitySnippet? = null

    var retryCount: Int = 0
    var fileUploadAction: FileUploadActionContent? = null
    var ziaInteractiveChildData: ZiaInteractiveChildData? = null

    var viewModel: ChatSDKMainActivityVM? = null
    var listener: ActionListener? = null
    var inputInteraction: ChatWindowInteractionHandler? = null

    var chatFormController: ChatFormBottomSheet? = null

    var statusBarConfig: StatusBarConfig? = null

    var isHeaderVisible: Boolean = false
    var isLoading: Boolean = false
    var csatBannerVisible: Boolean = false
    var inputSheetVisible: Boolean = false
    var customReplyBoxEnabled: Boolean = false
    var isErrorStateBannerProgressVisible: Boolean = false
    var actionableBannerVisible: Boolean = false
    var botTypingEnabled: Boolean = false
    var closingBannerVisible: Boolean = false
    var formActive: Boolean = false
    var expandableBannerVisible: Boolean = false
    var customBottomBannerVisible: Boolean = false
    var bottomTextVisible: Boolean = false
    var bottomImageVisible: Boolean = false
    var isHeaderSet: Boolean = false
    var callVisibilityBannerVisible: Boolean = false
    /**
     * Stays null until something assigns a list, so readers must handle the null case.
     */
    var pendingBubbles: ArrayList<Any>? = null

    /**
     * Mutable list owned by this fragment instance; it starts empty on every new instance.
     */
    val messageList = ArrayList<MessageBody>()
    var issueStatusType: CreateIssueStatusType? = null

    /**
     * A new random value is made for each fragment instance, so log lines from two instances of
     * this screen carry different tags.
     */
    val logTag: String = UUID.randomUUID().toString()

    val interactionCallback =
        LifecycleEventDispatcher()

    /**
     * Handles button clicks from the closing banner: only an action that is a ChatBaseAction is
     * forwarded, wrapped in a one-item list with origin GENERIC_ACTIONABLE, while a null button, a
     * null action or any other action type is ignored.
     */
    val chatHeaderInteraction =
        object : ClosingBannerViewType1.ClosingBannerViewType1Interaction {
        override fun onChatClosingBannerViewButtonClicked(button: ActionableButton?) {
            val action = button?.action
            if (action is ChatBaseAction) {
                performActions(
                    listOf(action),
                    ActionOrigin.GENERIC_ACTIONABLE
                )
            }
        }
    }

    /**
     * Created on the first read rather than at construction, and given this fragment; every later
     * read returns that same instance.
     */
    val sendMessageDelegate by lazy { MediaTypeHandler(this) }

    var isBotDisabled: Boolean = false

    override val fragmentId: String = "ChatMainWindowFragment"

    companion object {
        /**
         * Lives in the companion object, so the value is shared by every instance of the fragment
         * rather than kept per screen.
         */
        var requestCode: Int = 0
    }
}

/**
 * Private to this file; each function takes the fragment as a parameter and works only through its
 * public members.
 */
private object WindowInsetsHandlerCompat {

    /**
     * Top padding stays 0 because the status bar height goes to the header margin instead. For
     * example, with the keyboard open, IME bottom 840 and bars bottom 48 give 840 bottom padding;
     * with it closed, IME bottom is 0, so the padding is 48.
     */
    fun applyWindowInsets(fragment: ChatMainWindowFragment, insets: WindowInsetsCompat) {
        val insetsSystemBars = fragment.getInsetsSystemBars(insets)
        val insetsIme = fragment.getInsetsIme(insets)

        // Set bottom padding to IME height if keyboard is visible, otherwise system bars height
        fragment.paddedLayout.setPaddingInInt(
            0,
            0,
            0,
            if (insetsIme.bottom > 0) insetsIme.bottom else insetsSystemBars.bottom
        )

        // Offset the header by the status bar height
        fragment.chatHeaderSnippet?.updateMargins(insetsSystemBars.top)
    }

    fun restartSession(
        fragment: ChatMainWindowFragment,
        view: View
    ) {
        // Tracked before the view model call, so the event is logged even when viewModel is null
        // and no restart happens.
        ZChatSDKLogger.trackJumboLogs("CONVERSATION_SESSION_RESTART_INITIATED")
        fragment.viewModel?.restartSession()
    }

    fun onJumpToBottomClick(
        fragment: ChatMainWindowFragment,
        view: View
    ) {
        // The scroll starts first and the clicked view is then hidden, so the button disappears as
        // soon as the list heads to the newest message.
        fragment.chatWindow.scrollToBottom(ScrollType.BETTER_SMOOTH)
        view.visibility = View.GONE
    }

    fun onScrollDownClick(
        fragment: ChatMainWindowFragment,
        view: View
    ) {
        // Same steps as the jump-to-bottom handler: smooth scroll to the bottom, then hide the
        // clicked view.
        fragment.chatWindow.scrollToBottom(ScrollType.BETTER_SMOOTH)
        view.visibility = View.GONE
    }

    fun applyZiaChildVisibility(
        fragment: ChatMainWindowFragment,
        pair: Pair<String, ZiaChildVisibility>
    ) {
        // pair.first names the Zia child and pair.second is the visibility; both are passed to the
        // chat window unchanged.
        fragment.chatWindow.updateZiaChildVisibility(pair.first, pair.second)
    }
    fun invokeCallback(function: Function1<Any?, kotlin.Unit>, arg: Any?) {
        // Passes arg to function unchanged and returns nothing.
        function.invoke(arg)
    }

    fun invokeCallbackSafely(function: Function1<Any?, kotlin.Unit>, arg: Any?) {
        // Passes arg to function unchanged and returns nothing.
        function.invoke(arg)
    }

    /**
     * pair.first is the id the sent message is tracked by; it is handed to updateMessageState on
     * success or handleSendMessageFailure on error.
     */
    fun handleSubmitResponse(
        fragment: ChatMainWindowFragment,
        pair: Pair<String, ChatCoreBaseResponse<ZiaSubmitResponse>>
    ) {
        when (pair.second.status) {
            // PROGRESS changes nothing, so the message keeps its current state until SUCCESS or
            // ERROR arrives.
            ChatCoreApiStatus.PROGRESS -> {}

            ChatCoreApiStatus.SUCCESS -> {
                val data = pair.second.data
                // Actions run before the message state is updated; null data or null actions skip
                // this step.
                data?.actions?.let {
                    fragment.performActions(
                        it,
                        ActionOrigin.GENERIC_ACTIONABLE
                    )
                }
                // Called even when data is null, in which case the internal id and timestamp
                // passed are both null.
                fragment.updateMessageState(
                    pair.first,
                    data?.internalMessageId,
                    data?.timestamp,
                    null
                )
                // Each bot message goes through addOrUpdateMessageWithDelay in list order, after
                // the sent message's own state has been updated.
                data?.botConversationInfo?.messages?.forEach {
                    fragment.addOrUpdateMessageWithDelay(it)
                }
                data?.session?.let {
                    fragment.viewModel?.updateSessionChannel(it)
                }

                // The failure state is refreshed on both SUCCESS and ERROR, and only after the
                // other updates in each branch.
                fragment.refreshZiaFailureState()
            }

            ChatCoreApiStatus.ERROR -> {
                // The message is marked failed before the toast is shown; the error passed on is
                // null when the response holds no backend error response.
                fragment.handleSendMessageFailure(pair.first)

                val error = pair.second.error?.backendErrorResponse
                fragment.showErrorToast(error, false)

                fragment.refreshZiaFailureState()
            }

            ChatCoreApiStatus.REFRESH -> {
                // REFRESH hands control to the listener; with no listener attached, nothing
                // happens.
                fragment
                    .listener
                    ?.onRefresh()
            }
        }
    }
}
