/*
 * Shows an info screen for one chat message: the message bubble it was opened for, the send date,
 * and the participants who read it with their read times. onCreate reads the bubble from the
 * arguments, builds a view model scoped to the host activity and starts observing its receipts.
 * onViewCreated inflates the bubble view that matches the data type, styles the header and then
 * asks the repository to fetch the receipts. Each emitted pair of message id and response goes to
 * handleResponse, which toggles the progress bar and fills the adapter with participant rows. Most
 * ChatBaseFragment hooks for headers, loaders and empty states do nothing on this screen.
 */
package com.zomato.chatsdk.chatsdk

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatHeaderData
import com.zomato.chatsdk.chatcorekit.network.response.ReadReceiptsResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiService
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatuikit.data.AttachmentBubbleData
import com.zomato.chatsdk.chatuikit.data.AudioBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.ChatSDKNoContentViewData
import com.zomato.chatsdk.chatuikit.data.DocBubbleData
import com.zomato.chatsdk.chatuikit.data.ImageBubbleData
import com.zomato.chatsdk.chatuikit.data.OwnerData
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.data.ParticipantInfoItemData
import com.zomato.chatsdk.chatuikit.data.TextBubbleData
import com.zomato.chatsdk.chatuikit.data.WebViewBubbleData
import com.zomato.chatsdk.chatuikit.helpers.createReadableTimeString
import com.zomato.chatsdk.chatuikit.helpers.getDateInString
import com.zomato.chatsdk.chatuikit.rv.renderers.ParticipantInfoItemVR
import com.zomato.chatsdk.chatuikit.snippets.AttachmentBubble
import com.zomato.chatsdk.chatuikit.snippets.AudioBubble
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.chatuikit.snippets.DocBubble
import com.zomato.chatsdk.chatuikit.snippets.ImageBubble
import com.zomato.chatsdk.chatuikit.snippets.SimpleTextBubble
import com.zomato.chatsdk.chatuikit.snippets.WebViewBubble
import com.zomato.chatsdk.chatuikit.snippets.interaction.ChatSdkAudioPlayerViewModel
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.ReadReceiptsRepo
import com.zomato.commons.network.retrofit.RetrofitHelper
import com.zomato.lifecycle.observeNullable
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setTextData

class ReadReceiptsFragment : ChatBaseFragment(), ChatNoContentViewHost, WindowInsetsHandler {
    companion object {
        var instanceCount = 0
    }

    /**
     * Always reports zero failures; together with the null no-content view and the no-op
     * empty-state hooks below, this screen has no retry layout of its own.
     */
    override fun getFailureCount(): Int {
        return 0
    }

    override fun getNoContentView(): ChatSDKNoContentView? = null

    /**
     * Stays null when onCreate found no bubble data or the activity was finishing; every later use
     * is a safe call, so observing and fetching are then skipped.
     */
    private var viewModel: ReadReceiptsViewModel? = null
    /**
     * Copied from the bubble in onCreate; handleResponse ignores any response whose message id
     * differs from this value.
     */
    private var internalMessageId: String? = null
    private var bubbleData: BaseBubbleData? = null
    /**
     * Built once per fragment instance with only the participant-row renderer, so it holds only
     * ParticipantInfoItemData items; it outlives the view and is reattached in onViewCreated.
     */
    private val adapter: UniversalAdapter = UniversalAdapter(mutableListOf<ViewRenderer<*, *>>().apply {
        add(ParticipantInfoItemVR())
    })

    /**
     * These view references are bound in onViewCreated and stay null before that, which is why
     * every use goes through a safe call or a nullable-receiver extension.
     */
    private var backArrow: ZIconFontTextView? = null
    private var chatHolder: LinearLayout? = null
    private var headerTitle: ZTextView? = null
    private var readIcon: ZIconFontTextView? = null
    private var progressBar: ProgressBar? = null
    private var readStatusText: ZTextView? = null
    private var recyclerView: RecyclerView? = null
    private var titleView: ZTextView? = null

    /**
     * Set in onAttach only when the hosting context implements the listener; it is used to ask the
     * host to refresh when the API reports a logout error.
     */
    private var listener: ReadReceiptsListener? = null
    override fun getScreenName(): String = "ReadReceiptsFragment"
    interface ReadReceiptsListener : ChatRefreshListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one the caller used when building the arguments; a missing value,
        // or one that is not a BaseBubbleData, takes the else branch.
        val data = arguments?.getSerializable("base_bubble_data_key") as? BaseBubbleData
        if (data != null) {
            bubbleData = data
            // The view model is not built while the activity is finishing or destroyed; bubbleData
            // and the message id are still set, but onRefresh then observes nothing.
            activity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let {
                val repo = ReadReceiptsRepo(
                    chatCoreApiService = RetrofitHelper.createRetrofitService(
                        ChatCoreApiService::class.java,
                        "CHAT"
                    )
                )
                // The store owner is the activity rather than the fragment, so every
                // ReadReceiptsFragment in that activity gets the same view model and receipts, and
                // the factory runs only the first time.
                viewModel = ViewModelProvider(
                    it,
                    ReadReceiptsViewModel.ReadReceiptsViewModelFactory(repo, EmptyHolder())
                )[ReadReceiptsViewModel::class.java]

            }
            internalMessageId = bubbleData?.internalMessageId
            // Observation starts here, before the view exists, while the fetch itself is issued
            // later in onViewCreated.
            onRefresh()
        } else {
            ZChatSDKLogger.logAndPrintException(Exception("Message id passed null, closing.."))
            // With no bubble data there is nothing to show, so the fragment removes itself.
            ChatMediaUtils.popFragment(this)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? ReadReceiptsListener)?.let {
            listener = it
        }
    }

    fun onRefresh() {
        // Observation uses the fragment as the lifecycle owner, not its view, which allows it to
        // begin in onCreate before any view exists.
        viewModel.takeIf { it?.receipts != null }?.run {
            receipts.observeNullable(this@ReadReceiptsFragment) {
                handleResponse(it)
            }
        }
    }

    override fun showHeader(headerData: ChatHeaderData) {
        // no-op
    }

    override fun clearContent() {
        // no-op
    }

    override fun showNoContentView(retryLayoutData: ChatSDKNoContentViewData) {
        // no-op
    }

    override fun setLoaderVisible(visible: Boolean) {
        // no-op
    }

    override fun isLoaderVisible(): Boolean {
        return false
    }

    override fun prepareErrorLayout() {
        // no-op
    }

    override fun updateErrorState(isRetryExceeded: Boolean, isWebViewFallback: Boolean) {
        // no-op
    }

    override fun setRetryState(isVisible: Boolean, isBlocker: Boolean) {
        // no-op
    }

    override fun notifyStateChanged() {
        // no-op
    }

    override fun getPageType(): String = getScreenName()

    override fun getAppBarLayout(): AppBarLayout? {
        return null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_read_receipts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val appBarLayout = view.findViewById<AppBarLayout>(R.id.appBarLayout)
        val toolbar = view.findViewById<Toolbar>(R.id.tool_bar)
        val titleHolder = view.findViewById<LinearLayout>(R.id.title_holder)
        backArrow = view.findViewById(R.id.back_arrow)
        chatHolder = view.findViewById(R.id.chat_holder)
        headerTitle = view.findViewById(R.id.header_title)
        readIcon = view.findViewById(R.id.read_icon)
        progressBar = view.findViewById(R.id.read_progress_bar)
        readStatusText = view.findViewById(R.id.read_status_text)
        recyclerView = view.findViewById(R.id.recyclerView)
        titleView = view.findViewById(R.id.title)

        // setupToolbar uses backArrow and titleView, so it must run after the lookups above.
        setupToolbar()
        val data = bubbleData
        if (data != null) {
            context?.let { context ->
                val dateInString = data.timestamp.getDateInString()
                headerTitle.setTextData(
                    ZTextData.create(
                        type = 22,
                        text = dateInString,
                        defaultTextColor = com.zomato.chatsdk.chatuikit.R.color.sushi_grey_600
                    )
                )

                // The bubble view class is chosen by the data's runtime type; an unlisted type
                // yields null, so nothing is added and chatHolder stays visible but empty.
                val bubbleToAdd = when (data) {
                    is TextBubbleData ->
                        SimpleTextBubble(context)

                    is ImageBubbleData ->
                        ImageBubble(context)

                    is AudioBubbleData -> {
                        // This audio view model is scoped to the fragment and has playback turned
                        // off, so the audio bubble only displays the message.
                        val audioViewModel =
                            ViewModelProvider(
                                this,
                                ChatSdkAudioPlayerViewModel.Factory(isAutoPlayEnabled = false)
                            )
                                .get(ChatSdkAudioPlayerViewModel::class.java)

                        AudioBubble(
                            context = context,
                            audioPlayerViewModel = audioViewModel,
                            vmLifecycleOwner = this
                        )
                    }

                    is DocBubbleData ->
                        DocBubble(context)

                    is WebViewBubbleData ->
                        WebViewBubble(context)

                    is AttachmentBubbleData ->
                        AttachmentBubble(context)

                    else -> null
                }
                bubbleToAdd?.let { view ->
                    view.setData(data)
                    chatHolder?.addView(view)
                }
            }
        } else {
            // With no bubble data the message area is hidden.
            chatHolder?.visibility = View.GONE
        }

        // As in setupToolbar, the glyph comes from the held context or the application context,
        // and an empty string is used when neither is available.
        readIcon?.setIconData(
            ZIconData.create(
                backupFont = (ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext)
                    ?.resources?.getString(R.string.icon_font_double_tick) ?: "",
                colorRes = R.color.sushi_blue_500
            )
        )

        readStatusText?.setTextData(
            ZTextData.create(
                type = 24,
                text = getString(R.string.chat_sdk_read_by),
                defaultTextColor = R.color.sushi_grey_800
            )
        )

        // The same adapter is reattached each time the view is recreated, so rows added earlier
        // remain until the next matching success.
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter

        // Fetch data
        viewModel?.apply{
            val messageId = internalMessageId ?: ""
            // Without a conversation id in the arguments the method returns here, so no fetch is
            // issued and the list stays empty.
            val conversationId = arguments?.getString("ARG_CONVERSATION_ID") ?: return
            // Results come back through the receipts LiveData observed in onRefresh, not as a
            // return value.
            repo.getReadListForMessage(messageId, conversationId)
        }
    }

    fun setupToolbar() {
        backArrow?.setOnClickListener(::onBackClicked)
        // The icon glyph is resolved from the SDK's held context, falling back to the application context
        backArrow?.setIconData(
            ZIconData.create(
                backupFont = (ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext)
                    ?.resources?.getString(R.string.icon_font_back_thick) ?: "",
                colorRes = R.color.sushi_black
            )
        )
        titleView.setTextData(
            ZTextData.create(
                type = 25,
                text = getString(R.string.chat_sdk_message_info_fragment_title),
                defaultTextColor = R.color.sushi_grey_900
            )
        )
    }

    /**
     * The first element of the pair is the message id the response belongs to, and the second is
     * the wrapped response whose status selects the branch.
     */
    private fun handleResponse(responsePair: Pair<String?, ChatCoreBaseResponse<ReadReceiptsResponse>>) {
        responsePair.second.let { response ->
            when (response.status) {
                ChatCoreApiStatus.LOADING -> {
                    // While loading only the spinner is shown; existing rows are left in place.
                    progressBar?.visibility = View.VISIBLE
                }

                ChatCoreApiStatus.SUCCESS -> {
                    response.data?.let { readReceiptsResponse ->
                        val isSuccess = readReceiptsResponse.success ?: false
                        if (isSuccess) {
                            var participants: ArrayList<ParticipantInfoItemData>? = null
                            // If the view model or its curator is null, participants stays null
                            // and the list update below is skipped.
                            if (viewModel?.curator != null) {
                                participants =
                                    readReceiptsResponse.events?.readEvents.orEmpty().mapNotNullTo(ArrayList()) {
                                        val itemData = with(ChatCoreResourceUtils) {
                                            val ownerId = it.userId
                                            val senderClientId = it.clientId
                                            val ownerName = it.userName
                                            val ownerProPic = it.photoUrl
                                            val readTime = it.timestamp
                                            if (ownerId == null || senderClientId == null
                                                || ownerName == null || ownerProPic == null
                                                || readTime == null
                                            ) {
                                                null
                                            } else {
                                                // The timestamp is converted once and reused for
                                                // both the date and the time parts of the label.
                                                val readTimeLong = readTime.toLong()
                                                val senderClientIdInt = senderClientId.toInt()
                                                // The row is marked SENDER when
                                                // ChatMediaUtils.isCurrentUser matches this client
                                                // id and user id, and RECEIVER otherwise.
                                                val ownerType =
                                                    if (ChatMediaUtils.isCurrentUser(
                                                            senderClientIdInt,
                                                            ownerId
                                                        )
                                                    ) {
                                                        OwnerType.SENDER
                                                    } else {
                                                        OwnerType.RECEIVER
                                                    }
                                                val nameData =
                                                    TextData(text = ownerName)
                                                val profileImageData =
                                                    ImageData(url = ownerProPic)
                                                val ownerData = OwnerData(
                                                    ownerType = ownerType,
                                                    ownerClientId = senderClientIdInt,
                                                    ownerId = ownerId,
                                                    ownerPicture = profileImageData,
                                                    ownerName = nameData
                                                )
                                                // The label is the date, a bullet, then the readable
                                                // time, both taken from the same read timestamp.
                                                val text =
                                                    "${readTimeLong.getDateInString()} • ${
                                                        createReadableTimeString(
                                                            readTimeLong
                                                        )
                                                    }"
                                                // The last two constructor arguments are passed as
                                                // null for every row.
                                                ParticipantInfoItemData(
                                                    ownerData,
                                                    TextData(text = text),
                                                    null,
                                                    null
                                                )
                                            }

                                        }
                                        itemData
                                    }
                            }
                            // Only a response for the message shown here replaces the rows;
                            // responses for other messages, which the shared activity-scoped view
                            // model can deliver, are ignored. A non-null empty list still clears
                            // the rows.
                            if (responsePair.first == internalMessageId && participants != null) {
                                adapter.clearItems()
                                adapter.addItems(participants)
                            }
                        }
                    }
                    // The spinner is hidden after any SUCCESS, even when the data is null or the
                    // success flag is false.
                    progressBar?.visibility = View.GONE
                }

                ChatCoreApiStatus.ERROR -> {
                    // An error only hides the spinner; existing rows stay and no error view is
                    // shown.
                    progressBar?.visibility = View.GONE

                }
                ChatCoreApiStatus.LOGOUT_USER_ERROR -> {
                    // A logout error leaves the spinner untouched and hands control to the host's
                    // refresh.
                    listener?.onRefresh()
                }

                else -> {}
            }
        }
    }

    /**
     * Back navigation goes through the activity's back press and does nothing if the host is not
     * an AppCompatActivity.
     */
    private fun onBackClicked(view: View) {
        (activity as? AppCompatActivity)?.onBackPressed()
    }
}
