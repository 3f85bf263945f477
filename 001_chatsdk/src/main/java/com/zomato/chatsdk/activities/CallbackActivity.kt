/*
 * Drives a screen that shows the live state of a requested callback: a header, top banner,
 * countdown timer, status text, agent card, restart prompt and footer action, all filled from a
 * CallbackSession. onCreate reads the intent extras, builds CallbackActivityVM over a
 * CallbackRepository, subscribes to its LiveData streams and then starts it. The view model's
 * session, response, restart and banner streams are routed to bind and handle methods. Per-section
 * visibility is recorded in boolean fields and reapplied whenever the loading stream emits. MQTT
 * messages can update the session, the agent's unread count or its right button while the screen
 * is open.
 */
package com.zomato.chatsdk.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.chatcorekit.network.response.ActionButton
import com.zomato.chatsdk.chatcorekit.network.response.CallbackSession
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.MqttMessageData
import com.zomato.chatsdk.chatcorekit.network.response.TimerData
import com.zomato.chatsdk.chatcorekit.network.response.UnreadMessageMqttData
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreCallbackApiService
import com.zomato.chatsdk.chatcorekit.tracking.ChatJumboEventMetadata
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatcorekit.utils.convertToStringHashMap
import com.zomato.chatsdk.chatcorekit.utils.deserializeStringifiedClass
import com.zomato.chatsdk.chatcorekit.utils.isOmniTicketingFlow
import com.zomato.chatsdk.chatsdk.CallbackDialogListener
import com.zomato.chatsdk.chatsdk.ChatActionDispatcher
import com.zomato.chatsdk.chatsdk.ChatBaseActivity
import com.zomato.chatsdk.chatsdk.ChatColorProvider
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost.ChatErrorStateHelper
import com.zomato.chatsdk.chatsdk.ChatSDKDialogFragment
import com.zomato.chatsdk.chatsdk.RetryButtonInteraction
import com.zomato.chatsdk.chatsdk.ChatSDKUtils
import com.zomato.chatsdk.chatsdk.ContextHolder
import com.zomato.chatsdk.chatsdk.ErrorBannerFactory
import com.zomato.chatsdk.chatuikit.data.ChatSDKDialogViewData
import com.zomato.chatsdk.chatuikit.data.ErrorStateBannerData
import com.zomato.chatsdk.chatuikit.helpers.hideKeyboard
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.AgentDetailsView
import com.zomato.chatsdk.chatuikit.molecules.CircularTimerView
import com.zomato.chatsdk.chatuikit.molecules.data.AgentDetailsViewData
import com.zomato.chatsdk.chatuikit.molecules.data.CircularTimerViewData
import com.zomato.chatsdk.chatuikit.molecules.data.MessageCountData
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.chatuikit.snippets.TopInfoBannerData
import com.zomato.chatsdk.chatuikit.snippets.TopInfoBannerSnippet
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.CallbackRepository
import com.zomato.chatsdk.viewmodels.CallbackActivityVM
import com.zomato.chatsdk.views.ErrorStateBannerView
import com.zomato.commons.network.retrofit.RetrofitHelper
import com.zomato.lifecycle.observeNullable
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZSeparator
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.AlertData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.molecules.FlowLayout
import com.zomato.ui.atomiclib.utils.setImageData
import com.zomato.ui.atomiclib.utils.setPaddingInInt
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown
import com.zomato.ui.lib.utils.setHeight
import java.lang.ref.WeakReference

/**
 * Also the MQTT subscriber for this screen, so onTopicSubscribed and onMessageReceived are called
 * on it and feed the view model and the agent card.
 */
class CallbackActivity : ChatBaseActivity(), ChatHeaderType1VH.ChatHeaderType1Interaction,
    MqttSubscriber {
    var topDetails: TopInfoBannerSnippet? = null
    var footerButton: ZButton? = null
    var agentDetails: AgentDetailsView? = null
    var timerView: CircularTimerView? = null
    var topImage: ZRoundedImageView? = null
    var statusMessage: ZTextView? = null
    var restartText: ZTextView? = null
    var restartLink: ZTextView? = null
    var restartContainer: FrameLayout? = null
    var restartFlowLayout: FlowLayout? = null
    var errorStateBanner: ErrorStateBannerView? = null
    var footerProgressBar: ProgressBar? = null
    var footerLayout: LinearLayout? = null

    /**
     * Stays null when onCreate has already called finish(), so every use goes through a safe call
     * and becomes a no-op in that case.
     */
    var viewModel: CallbackActivityVM? = null

    /**
     * Last requested visibility of each section. The set*Visible helpers pass the old value to the
     * tracker before overwriting it, and updateVisibilities replays all of them when
     * loadingLiveData emits.
     */
    @JvmField
    var topDetailsVisible = false
    @JvmField
    var timerVisible = false
    @JvmField
    var topImageVisible = false
    var statusMessageVisible = false
    var agentDetailsVisible = false
    var restartCtaVisible = false
    var footerButtonVisible = false
    @JvmField
    var errorStateVisible = false

    /**
     * Text kept from the latest session and shown in place of the status message once the timer
     * view reports that its time has ended.
     */
    var callbackStatusEndText: TextData? = null
    /**
     * Popup content kept from the latest session; read only when the cancel footer action, restart
     * link or agent call button opens a dialog.
     */
    var cancelPopup: AlertData? = null
    var resolvedPopup: AlertData? = null
    /**
     * Footer data from the latest session. Its action type picks the branch in the footer click
     * listener, and its button text is restored after an inline retry spinner.
     */
    var footerAction: ActionButton? = null
    var footerSeparator: ZSeparator? = null

    /**
     * The order matters: views are looked up before insets and listeners use them, and the view
     * model is built before observeViewModel subscribes and start runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_callback)
        toolbar = findViewById<Toolbar>(R.id.appbar_layout_tool_bar)
        appBarLayout = findViewById<AppBarLayout>(R.id.appBarLayout)
        topDetails = findViewById(R.id.top_details)
        footerButton = findViewById(R.id.footer_button)
        agentDetails = findViewById(R.id.agent_details)
        timerView = findViewById(R.id.callback_timer_view)
        topImage = findViewById(R.id.top_image)
        statusMessage = findViewById(R.id.status_message)
        restartText = findViewById(R.id.restart_callback_text)
        restartLink = findViewById(R.id.restart_callback_link)
        restartContainer = findViewById(R.id.restart_callback_container)
        restartFlowLayout = findViewById(R.id.restart_callback_flow_layout)
        noContentView = findViewById<ChatSDKNoContentView>(R.id.retry_layout)
        errorStateBanner = findViewById(R.id.error_state_banner)
        footerProgressBar = findViewById(R.id.footer_button_progress_bar)
        footerSeparator = findViewById(R.id.footer_separator)
        footerLayout = findViewById(R.id.footer_layout)

        setFitSystemWindowsForViews(arrayListOf<View?>(toolbar), true)
        setupInsets()

        // Both extras come from createChatSDKCallBackIntent. The payload is a HashMap, which is
        // Serializable, so it is read back with getSerializableExtra and cast as a HashMap.
        val conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID)
        val serializableExtra = intent.getSerializableExtra(EXTRA_PAYLOAD_API_VARS)
        // Both endpoint fields are shared static state. They are set here, before the repository
        // is created, so every request made afterwards sees them.
        ChatCoreApiServiceEndPoints.prefix = ""
        ChatCoreApiServiceEndPoints.omniTicketingConfig =
            (serializableExtra as? HashMap<*, *>).convertToStringHashMap().isOmniTicketingFlow()
        val contextIdMap = (serializableExtra as? HashMap<*, *>).convertToStringHashMap()

        // The screen needs at least one way to find the session. With no conversation id and an
        // empty or missing payload, for example an intent with no extras, it finishes with result
        // code 4.
        if (conversationId.isNullOrEmpty() && contextIdMap.isNullOrEmpty()) {
            finishWithResult(4)
        } else {
            ZChatSDKLogger.trackJumboLogs(
                eventName = "OPENED_CALLBACK_SOURCE",
                metaData = serializableExtra.toString(),
                extras = intent.getStringExtra(EXTRA_OPENED_SOURCE)
            )
        }
        // finish() marks the activity as finishing, so after the early exit above no service or
        // view model is built. The following observe and start calls then do nothing.
        if (!isFinishing && !isDestroyed) {
            val service = RetrofitHelper.createRetrofitService(
                ChatCoreCallbackApiService::class.java,
                "CHAT"
            )
            val repository = CallbackRepository(service)
            val factory = CallbackActivityVM.Factory(repository, this)
            viewModel =
                ViewModelProvider(viewModelStore, factory).get(CallbackActivityVM::class.java)
        }
        observeViewModel()
        setupListeners()
        viewModel?.start(serializableExtra, conversationId)
    }

    /**
     * The shared conversation id is set before the presence message goes out, so it carries this
     * screen's conversation. onDestroy later sends the matching "not present" message.
     */
    override fun onResume() {
        super.onResume()
        ChatCoreResourceUtils.apply {
            conversationId = viewModel?.initData?.conversationId
            publishMqttPresenceMessageIfConnected(true)
        }
        viewModel?.setPaused(false)
    }

    /**
     * setPaused(true) is called before super.onStop, and setPaused(false) in onResume, so the view
     * model knows when the screen is not in the foreground.
     */
    override fun onStop() {
        viewModel?.setPaused(true)
        super.onStop()
    }

    override fun onDestroy() {
        ChatCoreResourceUtils.publishMqttPresenceMessageIfConnected(false)
        super.onDestroy()
    }

    /**
     * Runs once from onCreate. The retry layout is shown first, and sections stay hidden until
     * loadingLiveData emits and updateVisibilities replaces it.
     */
    fun setupListeners() {
        noContentView?.setInteraction(RetryButtonInteraction(this))
        showNoContentView()

        timerView?.setInteraction(
            object : CircularTimerView.CircularTimerViewInteraction {
                // Swaps in the end text saved by bindSession. If the session had none, the status
                // text is left as it was.
                override fun onTimeEnd() {
                    callbackStatusEndText?.let {
                        setStatusMessage(it)
                    }
                }
            })
        agentDetails?.setInteraction(AgentDetailsInteraction(this))
        restartFlowLayout?.setGravity(Gravity.CENTER_HORIZONTAL)

        // Banner keys are the companion constants. A retry banner always retries. A connectivity
        // banner retries and removes itself only if the network is back, so tapping it while still
        // offline does nothing.
        errorStateBanner?.setInteraction(
            object : ErrorStateBannerView.ErrorStateBannerListener {
                override fun onAction(data: ErrorStateBannerData?) {
                    when (data?.key) {
                        ERROR_RETRY -> viewModel?.retry()
                        ERROR_CONNECTIVITY -> {
                            val isConnected = ChatSDKUtils.isNetworkConnected()
                            if (isConnected) {
                                viewModel?.retry()
                                updateConnectivityBanner(show = false)
                            }
                        }
                    }
                }
            }
        )

        // The action type is logged first and then picks the branch. A null type does nothing.
        // "retry_callback" restarts inline with RETRY. "cancel_callback" opens a dialog built from
        // cancelPopup. Any other type goes to the generic dispatcher.
        footerButton?.setOnClickListener {
            ZChatSDKLogger.trackJumboLogs(
                eventName = "CALLBACK_FOOTER_BUTTON_CLICKED",
                metaData = footerAction?.buttonAction?.type
            )
            when (footerAction?.buttonAction?.type) {
                null -> Unit
                "retry_callback" -> viewModel?.restart(CallbackActivityVM.RestartCallbackType.RETRY)
                "cancel_callback" -> setupDialogInteraction(
                    createDialogData(cancelPopup),
                    CallbackDialogListener(this)
                )

                else -> if (!isFinishing && !isDestroyed) {
                    // The dispatcher receives the activity as its context, so it is only called
                    // while the activity is neither finishing nor destroyed.
                    ChatActionDispatcher.handleAction(this, footerAction?.buttonAction)
                }
            }
        }
        // Opens a confirm dialog from the resolved popup. Only its positive button, through
        // RestartDialogListener, asks the view model to restart with RESOLVED.
        restartLink?.setOnClickListener {
            ZChatSDKLogger.trackJumboLogs("CALLBACK_RESTART_CTA_CLICKED")
            setupDialogInteraction(createDialogData(resolvedPopup), RestartDialogListener(this))
        }
    }

    /**
     * Each stream forwards to one handler. The values are force-unwrapped, so the handlers always
     * receive non-null data. The banner stream is the exception and passes null through, which
     * hides the banner.
     */
    fun observeViewModel() {
        viewModel?.errorLiveData?.observeNullable(this) {
            ChatErrorStateHelper.handleResponseError(this, it!!)
        }
        // The loading value itself is ignored. Any emission replays all stored section flags onto
        // the views.
        viewModel?.loadingLiveData?.observeNullable(this) {
            updateVisibilities()
        }
        viewModel?.resultLiveData?.observeNullable(this) { result ->
            finishWithResult(result!!)
        }
        viewModel?.sessionLiveData?.observeNullable(this) { session ->
            bindSession(session!!)
        }
        viewModel?.responseLiveData?.observeNullable(this) { response ->
            handleResponse(response!!)
        }
        viewModel?.errorVisibleLiveData?.observeNullable(this) { visible ->
            updateConnectivityBanner(visible!!)
        }
        viewModel?.bannerManager?.bannerLiveData?.observeNullable(this) { banner ->
            bindErrorState(banner)
        }
        viewModel?.restartLiveData?.observeNullable(this) { pair ->
            handleRestartResult(pair!!)
        }
        viewModel?.noRetryLiveData?.observeNullable(this) { response ->
            handleResponseNoRetry(response!!)
        }
    }

    /**
     * Hides both the loader and the retry layout, then reapplies the header and every section
     * flag. The footer is passed a null event map here.
     */
    private fun updateVisibilities() {
        setLoaderVisible(false)
        noContentView?.visibility = View.GONE
        setHeaderVisibility(isHeaderVisible)
        setTopDetailsVisible(topDetailsVisible)
        setTimerVisible(timerVisible)
        setTopImageVisible(topImageVisible)
        setStatusVisible(statusMessageVisible)
        setAgentVisible(agentDetailsVisible)
        setRestartCta(restartCtaVisible)
        setFooterButtonVisible(footerButtonVisible, null)
        setErrorStateVisible(errorStateVisible)
    }

    /**
     * The MQTT client is cleared before the result is set and the activity finishes, so no later
     * messages reach this screen. An empty Intent is always returned with the code.
     */
    private fun finishWithResult(resultCode: Int) {
        MqttClientProvider.clearMqttClient()
        setResult(resultCode, Intent())
        finish()
    }

    /**
     * Each section follows the same rule: when the session field is present, the view is bound and
     * the flag is set true; when it is absent, the flag is set false. The popups are stored at the
     * end for later dialogs.
     */
    private fun bindSession(session: CallbackSession) {
        ZChatSDKLogger.trackJumboLogs(eventName = "CALLBACK_STATUS", metaData = session.callbackStatus)
        val headerData = session.headerData
        if (headerData != null) {
            setHeaderData(headerData)
            setHeaderVisibility(true)
        } else {
            setHeaderVisibility(false)
        }

        val topBanner = session.topBanner
        if (topBanner != null) {
            // If the banner has no title, setData receives null instead of banner data, but the
            // section is still marked visible.
            topDetails?.setData(topBanner.title?.let { title ->
                TopInfoBannerData(
                    topBanner.id,
                    title,
                    topBanner.image,
                    topBanner.icon,
                    topBanner.backgroundColor
                )
            })
            setTopDetailsVisible(true)
        } else {
            setTopDetailsVisible(false)
        }

        // Missing timer totals become 0 through toCircularTimerViewData, so the view always gets
        // numbers.
        val timerData = session.timerData
        if (timerData != null) {
            timerView?.setData(timerData.toCircularTimerViewData())
            setTimerVisible(true)
        } else {
            setTimerVisible(false)
        }

        // The end text is saved even when no status text is present, so a timer can still switch
        // to it later.
        callbackStatusEndText = session.callbackStatusEndText
        val callbackStatusText = session.callbackStatusText
        if (callbackStatusText != null) {
            setStatusMessage(callbackStatusText)
            setStatusVisible(true)
        } else {
            setStatusVisible(false)
        }

        val agentDetailsData = session.agentDetailsData
        if (agentDetailsData != null) {
            agentDetails?.let { view ->
                val messageCountData = agentDetailsData.messageCount?.count?.let {
                    MessageCountData(
                        it.toInt(),
                        agentDetailsData.messageCount?.color,
                        agentDetailsData.messageCount?.bgColor
                    )
                }
                view.setData(
                    AgentDetailsViewData(
                        agentDetailsData.agentImage,
                        agentDetailsData.agentName,
                        agentDetailsData.subtitle,
                        agentDetailsData.leftActionButton,
                        agentDetailsData.rightActionButton,
                        agentDetailsData.subtitleLottieUrl,
                        messageCountData
                    )
                )
            }
            setAgentVisible(true)
        } else {
            setAgentVisible(false)
        }

        // Both texts are rendered as markdown with the same text type and only a different color.
        // The link line is what opens the restart dialog.
        val callbackResolvedCta = session.callbackResolvedCta
        if (callbackResolvedCta != null) {
            restartText?.setTextDataWithMarkdown(
                ZTextData.create(
                    type = 23,
                    textData = callbackResolvedCta.message,
                    defaultTextColor = R.color.sushi_grey_800
                ),
                isMarkdownEnabled = true
            )
            restartLink?.setTextDataWithMarkdown(
                ZTextData.create(
                    type = 23,
                    textData = callbackResolvedCta.link,
                    defaultTextColor = R.color.sushi_green_500
                ),
                isMarkdownEnabled = true
            )
            setRestartCta(true)
        } else {
            setRestartCta(false)
        }

        val footer = session.footerButton
        if (footer != null) {
            footerButton?.let { button ->
                val buttonData = footer.button?.apply {
                    type = type ?: "outline"
                    size = size ?: "large"
                }
                button.setButtonData(buttonData)
            }
            // Uses the color named by the server button when it resolves. Otherwise, or when the
            // button has no context, it uses the green fallback color resource.
            footerButton?.let { button ->
                val context: Context? = button.context
                val color = if (context != null) {
                    ChatUiKit.getColor(context, footer.button?.color)
                        ?: ChatUiKit.getColor(this, R.color.sushi_green_500)
                } else {
                    ChatUiKit.getColor(this, R.color.sushi_green_500)
                }
                button.setButtonColor(color)
            }
            footerAction = footer
            // The event map holds the action type under "var1". A null type is sent as the text
            // "null", because toString is called on the nullable value.
            setFooterButtonVisible(true, hashMapOf("var1" to footer.buttonAction?.type.toString()))
        } else {
            setFooterButtonVisible(false, null)
        }

        val image = session.topImage
        if (image != null) {
            topImage?.setImageData(image)
            setTopImageVisible(true)
        } else {
            setTopImageVisible(false)
        }

        cancelPopup = session.cancelPopup
        resolvedPopup = session.callbackResolvedPopup
    }

    /**
     * Tries the held context first, then the application context. If neither is available it
     * returns an empty string.
     */
    private fun getRetryToastMessage(): String {
        val context = ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext()
        return context?.resources?.getString(R.string.chat_sdk_retry_toast) ?: ""
    }

    /**
     * Used for cancel-style calls. SUCCESS hides the loader and leaves the screen through
     * onBackPressed. ERROR shows the backend product message, or the generic retry text. A logout
     * error finishes with result code 1.
     */
    private fun handleResponse(response: ChatCoreBaseResponse<*>) {
        when (response.status) {
            ChatCoreApiStatus.LOADING -> ChatSDKDialogFragment.showLoader(this)
            ChatCoreApiStatus.SUCCESS -> {
                ChatSDKDialogFragment.hideLoader(this)
                onBackPressed()
            }

            ChatCoreApiStatus.ERROR -> {
                showToast(
                    response.error?.backendErrorResponse?.errorObject?.productMessage
                        ?: getRetryToastMessage()
                )
                ChatSDKDialogFragment.hideLoaderOnError(this)
            }

            ChatCoreApiStatus.LOGOUT_USER_ERROR -> finishWithResult(1)
            else -> Unit
        }
    }

    /**
     * Same as handleResponse, except SUCCESS only hides the loader and the user stays on the
     * screen.
     */
    private fun handleResponseNoRetry(response: ChatCoreBaseResponse<*>) {
        when (response.status) {
            ChatCoreApiStatus.LOADING -> ChatSDKDialogFragment.showLoader(this)
            ChatCoreApiStatus.SUCCESS -> ChatSDKDialogFragment.hideLoader(this)
            ChatCoreApiStatus.ERROR -> {
                showToast(
                    response.error?.backendErrorResponse?.errorObject?.productMessage
                        ?: getRetryToastMessage()
                )
                ChatSDKDialogFragment.hideLoaderOnError(this)
            }

            ChatCoreApiStatus.LOGOUT_USER_ERROR -> finishWithResult(1)
            else -> Unit
        }
    }

    /**
     * RETRY restarts show progress inside the footer button. Any other type, including null, uses
     * the full-screen loader dialog. A null response status falls through to the else branch and
     * does nothing.
     */
    private fun handleRestartResult(
        pair: Pair<ChatCoreBaseResponse<*>?, CallbackActivityVM.RestartCallbackType?>
    ) {
        val isRetry = pair.second == CallbackActivityVM.RestartCallbackType.RETRY
        when (pair.first?.status) {
            ChatCoreApiStatus.LOADING -> {
                if (isRetry) {
                    setFooterLoading(true)
                } else {
                    ChatSDKDialogFragment.showLoader(this)
                }
            }

            ChatCoreApiStatus.SUCCESS -> {
                if (isRetry) {
                    setFooterLoading(false)
                } else {
                    ChatSDKDialogFragment.hideLoader(this)
                }
            }

            // Both loading indicators are cleared before the toast is shown, so the footer becomes
            // tappable again after a failed retry.
            ChatCoreApiStatus.ERROR -> {
                if (isRetry) {
                    setFooterLoading(false)
                } else {
                    ChatSDKDialogFragment.hideLoaderOnError(this)
                }
                showToast(
                    pair.first?.error?.backendErrorResponse?.errorObject?.productMessage
                        ?: getRetryToastMessage()
                )
            }

            ChatCoreApiStatus.LOGOUT_USER_ERROR -> finishWithResult(1)
            else -> Unit
        }
    }

    /**
     * A null banner both clears the view's data and hides it.
     */
    private fun bindErrorState(data: ErrorStateBannerData?) {
        errorStateBanner?.setData(data)
        setErrorStateVisible(data != null)
    }

    /**
     * The flag always records the request, but the banner is forced to GONE unless loadingLiveData
     * currently holds true. updateVisibilities replays the flag on the next loading emission.
     */
    fun setErrorStateVisible(visible: Boolean) {
        errorStateVisible = visible
        errorStateBanner?.setVisibility(if (visible) View.VISIBLE else View.GONE)
        if (viewModel?.loadingLiveData?.value == true) {
            return
        }
        errorStateBanner?.setVisibility(View.GONE)
    }

    /**
     * Sets the toolbar height to the theme's action bar size plus the top system-bar inset. For
     * example, 56dp at density 2 resolves to 112px; with a 48px status bar the toolbar becomes
     * 160px tall and gets 48px plus the app bar's own top padding.
     */
    fun setupInsets() {
        val parentLayout = findViewById<LinearLayout>(R.id.parent_layout)
        val typedValue = TypedValue()
        theme.resolveAttribute(R.attr.actionBarSize, typedValue, true)
        val actionBarHeight = TypedValue.complexToDimension(typedValue.data, resources.displayMetrics)
        // Failures while applying insets are caught and logged, so a bad inset value cannot crash
        // the screen.
        handleInsets(parentLayout, bottomView = footerLayout) { insets ->
            runCatching {
                val systemBarInsets = getInsetsSystemBars(insets)
                toolbar?.setHeight(actionBarHeight.toInt() + systemBarInsets.top)
                toolbar?.setPaddingInInt(top = systemBarInsets.top + (appBarLayout?.paddingTop ?: 0))
            }.exceptionOrNull()?.let {
                AtomicUiKit.logException(it)
            }
        }
    }

    /**
     * The text is blanked while loading so only the spinner shows, and taps are blocked to stop
     * repeat restarts. Afterwards the text comes back from footerAction, not from the button's
     * earlier state.
     */
    fun setFooterLoading(isLoading: Boolean) {
        footerProgressBar?.visibility = if (isLoading) View.VISIBLE else View.GONE
        footerButton?.setText(if (isLoading) "" else footerAction?.button?.text)
        footerButton?.isClickable = !isLoading
    }

    fun setStatusMessage(data: TextData) {
        val textData = ZTextData.create(
            type = 35,
            textData = data,
            colorAttr = R.attr.color_text_default
        )
        statusMessage?.setTextDataWithMarkdown(textData, isMarkdownEnabled = true, textAlignment = 2)
    }

    /**
     * The old flag goes to the tracker before it is overwritten. Only the separator's visibility
     * is set here, and it is forced to GONE unless loadingLiveData holds true, as with the error
     * banner.
     */
    fun setFooterButtonVisible(
        isVisible: Boolean,
        movingMap: HashMap<String, String>?
    ) {
        trackHeaderVisibility(
            isVisible,
            footerButtonVisible,
            footerButton,
            "CALLBACK_FOOTER_BUTTON_VISIBLE",
            "CALLBACK_FOOTER_BUTTON_GONE",
            movingMap
        )
        footerButtonVisible = isVisible
        footerSeparator?.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (viewModel?.loadingLiveData?.value == true) {
            return
        }
        footerSeparator?.visibility = View.GONE
    }

    /**
     * super runs first, so the keyboard is hidden and the event logged while the activity is
     * already closing.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        hideKeyboard(this)
        ZChatSDKLogger.trackJumboLogs("CALLBACK_ON_BACK_PRESSED")
    }

    override fun getScreenName(): String = "callback_screen"

    /**
     * The base class asks this before showing the header. It is true only while loadingLiveData
     * holds true, and false before the view model exists.
     */
    override fun shouldShowHeader(): Boolean = viewModel?.loadingLiveData?.value == true

    /**
     * Header right-icon taps are ignored on this screen.
     */
    override fun onRightIconClicked(
        typeSpecificId: Any?,
        unifiedChatEvent: WeakReference<View>?
    ) {
    }

    /**
     * Called from the retry layout host. It starts the view model again with no payload and no
     * conversation id.
     */
    override fun setupLayout() {
        viewModel?.start(null, null)
    }

    /**
     * Only image, title, positive and neutral actions are copied from the popup. The third slot is
     * always null, and a missing isBlocking is treated as false.
     */
    private fun createDialogData(alertData: AlertData?): ChatSDKDialogViewData {
        return ChatSDKDialogViewData(
            alertData?.image,
            alertData?.title,
            null,
            alertData?.positiveAction,
            alertData?.neutralAction,
            alertData?.isBlocking ?: false
        )
    }

    /**
     * A new dialog fragment is created for every tap and shown with the same tag. The listener
     * decides what its buttons do.
     */
    private fun setupDialogInteraction(
        data: ChatSDKDialogViewData,
        listener: ChatSDKDialogFragment.CallbackDialogListener
    ) {
        val activity = this@CallbackActivity
        val dialog = ChatSDKDialogFragment()
        dialog.dialogData = data
        dialog.listener = listener
        dialog.show(activity.supportFragmentManager, "ChatSDKDialogFragment")
    }

    override fun getAnalyticsTag(): String? {
        return viewModel?.initData?.conversationId
    }

    /**
     * Besides the base retry layout, this hides every section view directly without touching the
     * stored flags, so updateVisibilities can restore them later.
     */
    override fun showNoContentView() {
        super.showNoContentView()
        topDetails?.visibility = View.GONE
        timerView?.visibility = View.GONE
        topImage?.visibility = View.GONE
        statusMessage?.visibility = View.GONE
        agentDetails?.visibility = View.GONE
        restartContainer?.visibility = View.GONE
        footerButton?.visibility = View.GONE
        footerSeparator?.visibility = View.GONE
        errorStateBanner?.visibility = View.GONE
    }

    /**
     * Topics are handed to the view model, which owns the subscription.
     */
    override fun onTopicSubscribed(topic: Array<String>) {
        viewModel?.subscribe(topic)
    }

    /**
     * Messages are decoded into MqttMessageData, logged by type, then routed. Sessions go to the
     * view model. Unread counts and the "again" button update the agent card directly. Known chat
     * types such as actions, typing events and blue ticks are ignored silently. Payloads of the
     * wrong class are dropped by the safe casts.
     */
    override fun onMessageReceived(topic: String?, message: String?) {
        val data = message.deserializeStringifiedClass(MqttMessageData::class.java)
        ZChatSDKLogger.trackJumboLogs(
            eventName = "CALLBACK_MQTT_MSG_RECEIVED",
            metaData = data?.type
        )
        when (data?.type) {
            "callbackSession" -> {
                val callbackSession = data?.data as? CallbackSession
                callbackSession?.let { viewModel?.handleSession(it) }
            }

            "callbackUnreadMessage" -> {
                val unreadMessageData = data?.data as? UnreadMessageMqttData
                if (unreadMessageData != null) {
                    agentDetails?.setUnreadMessageData(
                        unreadMessageData.leftActionButton,
                        unreadMessageData.messageCount?.let { messageCount ->
                            messageCount.count?.let {
                                MessageCountData(
                                    it.toInt(),
                                    messageCount.color,
                                    messageCount.bgColor
                                )
                            }
                        }
                    )
                }
            }

            "callbackAgainButton" -> {
                (data?.data as? ButtonData)?.let {
                    agentDetails?.setRightButtonData(it)
                }
            }

            "actions",
            "updateMessage",
            "typingEvents",
            "event",
            "message",
            "session",
            "blueTickMessages" -> {
            }

            else -> {
                // Any other type, including a message that failed to decode, is logged as
                // unsupported.
                ZChatSDKLogger.trackJumboLogs(
                    eventName = "UNSUPPORTED_MQTT_EVENT",
                    metaData = data?.type
                )
            }
        }
    }

    /**
     * hasBanner is read before the banner list changes, so the visibility event is logged only
     * when the state really flips. For example, with no banner, show=true logs VISIBLE once, and a
     * second show=true logs nothing.
     */
    private fun updateConnectivityBanner(show: Boolean) {
        val hasBanner = viewModel?.bannerManager?.banners?.get(ERROR_CONNECTIVITY) != null
        val isNetworkConnected = ChatSDKUtils.isNetworkConnected()
        viewModel?.let {
            val bannerManager = it.bannerManager
            if (show) {
                // The factory is given the current network state and two texts, a one-line
                // no-internet text and a broker-unreachable text, and builds the banner from them.
                bannerManager.addBanner(
                    ErrorBannerFactory.buildErrorBanner(
                        isNetworkConnected,
                        false,
                        TextData(
                            text = ChatSDKUtils.getStringResource(R.string.chat_sdk_no_internet_banner_text_callback),
                            color = ChatColorProvider.errorBannerTitleColor,
                            maxLines = 1
                        ),
                        TextData(
                            text = ChatSDKUtils.getStringResource(R.string.chat_sdk_no_mqtt_banner_text_callback),
                            color = ChatColorProvider.errorBannerTitleColor
                        )
                    )
                )
            } else {
                bannerManager.removeBanner(ERROR_CONNECTIVITY)
            }
        }
        // When the banner is requested but the device is online, the view model refreshes at once
        // instead of waiting for the user to tap.
        if (show && isNetworkConnected) {
            viewModel?.refresh()
        }

        if (hasBanner != show) {
            ZChatSDKLogger.trackJumboLogsWithTableName(
                tableBuilder = ZChatSDKLogger.getDefaultUnifiedChatEventsTableBuilder().apply {
                    eventName =
                        if (show) "CALLBACK_CONNECTIVITY_BANNER_VISIBLE"
                        else "CALLBACK_CONNECTIVITY_BANNER_GONE"
                    // The network state is stored as text in the metadata's conversationId field.
                    metadata = ChatJumboEventMetadata(
                        conversationId = isNetworkConnected.toString()
                    ).toMap()
                }
            )
        }
    }

    /**
     * These setters only pass the section's view with the old and new flags to
     * trackHeaderVisibility and store the new flag. Their order keeps the old value available to
     * the tracker.
     */
    private fun setTopDetailsVisible(visible: Boolean) {
        trackHeaderVisibility(visible, topDetailsVisible, topDetails, "CALLBACK_TOP_DETAILS_VISIBLE", "CALLBACK_TOP_DETAILS_GONE", null)
        topDetailsVisible = visible
    }

    private fun setTimerVisible(visible: Boolean) {
        trackHeaderVisibility(visible, timerVisible, timerView, "CALLBACK_TIMER_VISIBLE", "CALLBACK_TIMER_GONE", null)
        timerVisible = visible
    }

    private fun setTopImageVisible(visible: Boolean) {
        trackHeaderVisibility(visible, topImageVisible, topImage, "CALLBACK_TOP_IMAGE_VISIBLE", "CALLBACK_TOP_IMAGE_GONE", null)
        topImageVisible = visible
    }

    private fun setStatusVisible(visible: Boolean) {
        trackHeaderVisibility(visible, statusMessageVisible, statusMessage, "CALLBACK_STATUS_MESSAGE_VISIBLE", "CALLBACK_STATUS_MESSAGE_GONE", null)
        statusMessageVisible = visible
    }

    private fun setAgentVisible(visible: Boolean) {
        trackHeaderVisibility(visible, agentDetailsVisible, agentDetails, "CALLBACK_AGENT_DETAILS_VISIBLE", "CALLBACK_AGENT_DETAILS_GONE", null)
        agentDetailsVisible = visible
    }

    private fun setRestartCta(visible: Boolean) {
        trackHeaderVisibility(visible, restartCtaVisible, restartContainer, "CALLBACK_RESTART_CTA_VISIBLE", "CALLBACK_RESTART_CTA_GONE", null)
        restartCtaVisible = visible
    }

    /**
     * Null totalTime, remainingTime and transitionTime become 0. Every other field is copied as it
     * is.
     */
    private fun TimerData.toCircularTimerViewData(): CircularTimerViewData {
        return CircularTimerViewData(
            middleHeaderText,
            middleTimeText,
            totalTime ?: 0,
            remainingTime ?: 0,
            trackColor,
            indicatorColor,
            bgColor,
            endTrackColor,
            endBgColor,
            transitionTime ?: 0
        )
    }

    /**
     * Holds the activity so that agent-card taps can open chat or show a dialog through its
     * members.
     */
    private class AgentDetailsInteraction(
        val context: CallbackActivity
    ) : AgentDetailsView.AgentDetailsViewInteraction {
        /**
         * The positive button asks the view model to cancel the callback. The neutral button only
         * dismisses the dialog.
         */
        inner class CallDialogListener(var activity: CallbackActivity) :
            ChatSDKDialogFragment.CallbackDialogListener {
            override fun onNeutralClick(dialog: ChatSDKDialogFragment) {
                dialog.dismiss()
            }

            override fun onPositiveClick(dialog: ChatSDKDialogFragment) {
                activity.viewModel?.cancelCallback()
            }
        }

        /**
         * Opens the chat screen for this conversation, marked as opened from "callback". The id
         * can be null if the view model does not have it.
         */
        override fun onChatButtonClicked() {
            ZChatSDKLogger.trackJumboLogs("CALLBACK_CHAT_BUTTON_CLICKED")
            val activity = context
            val intent = with(ChatSdk) {
                activity.createChatSDKIntent(
                    conversationID = activity.viewModel?.initData?.conversationId,
                    openChatSource = "callback"
                )
            }
            context.startActivity(intent)
        }

        /**
         * The dialog shown here is built from resolvedPopup, and its positive button restarts the
         * callback through RestartDialogListener.
         */
        override fun onCallButtonClicked() {
            ZChatSDKLogger.trackJumboLogs("CALLBACK_CALL_BUTTON_CLICKED")
            val dialogData = context.createDialogData(context.resolvedPopup)
            context.setupDialogInteraction(dialogData, RestartDialogListener(context))
        }
    }

    /**
     * Confirm listener for the restart link. The positive button restarts with RESOLVED, which
     * handleRestartResult shows with the full-screen loader.
     */
    private class RestartDialogListener(val activity: CallbackActivity) :
        ChatSDKDialogFragment.CallbackDialogListener {
        override fun onNeutralClick(dialog: ChatSDKDialogFragment) {
            dialog.dismiss()
        }

        override fun onPositiveClick(dialog: ChatSDKDialogFragment) {
            activity.viewModel?.restart(CallbackActivityVM.RestartCallbackType.RESOLVED)
        }
    }

    companion object {
        private const val EXTRA_OPENED_SOURCE = "EXTRA_OPENED_SOURCE"
        private const val EXTRA_PAYLOAD_API_VARS = "EXTRA_PAYLOAD_API_VARS"
        private const val EXTRA_CONVERSATION_ID = "EXTRA_CONVERSATION_ID"

        // Keys of the error state banners
        private const val ERROR_CONNECTIVITY = 100
        /**
         * Banner keys shared by the banner manager lookups and the banner action handler. They
         * must stay distinct.
         */
        private const val ERROR_RETRY = 200

        /**
         * Builds the launch intent using the same extra keys that onCreate reads. Leaving out both
         * payloadVars and conversationId makes the screen finish at once with result code 4.
         */
        fun Context.createChatSDKCallBackIntent(
            payloadVars: HashMap<String, String>? = null,
            conversationId: String? = null,
            openChatSource: String? = null
        ): Intent {
            val intent = Intent(this, CallbackActivity::class.java)
            intent.putExtra(EXTRA_PAYLOAD_API_VARS, payloadVars)
            intent.putExtra(EXTRA_CONVERSATION_ID, conversationId)
            intent.putExtra(EXTRA_OPENED_SOURCE, openChatSource)
            return intent
        }
    }
}
