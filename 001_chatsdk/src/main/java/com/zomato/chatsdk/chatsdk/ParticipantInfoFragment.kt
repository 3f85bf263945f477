/*
 * Shows the members of one chat conversation as a list and keeps each member's online state
 * current. When the view is created, the fragment gets a ParticipantsViewModel scoped to the
 * activity, observes its participant response, builds the toolbar from the fragment arguments, and
 * asks the repository to fetch participants for the conversation id. A successful response is
 * turned into list rows and a member count. If MQTT auth data was passed, each participant's
 * presence topic is then subscribed on a shared MQTT client, with this fragment as the callback.
 * Later last-seen events update the matching row through an adapter payload, and onDestroy drops
 * the subscription.
 */
package com.zomato.chatsdk.chatsdk

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatHeaderData
import com.zomato.chatsdk.chatcorekit.network.response.ConversationResponse
import com.zomato.chatsdk.chatcorekit.network.response.MqttLastSeenEvent
import com.zomato.chatsdk.chatcorekit.network.response.MqttMessageData
import com.zomato.chatsdk.chatcorekit.network.response.ParticipantList
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiService
import com.zomato.chatsdk.chatcorekit.utils.deserializeStringifiedClass
import com.zomato.chatsdk.chatuikit.data.ChatSDKNoContentViewData
import com.zomato.chatsdk.chatuikit.data.OwnerData
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.data.ParticipantInfoItemData
import com.zomato.chatsdk.chatuikit.rv.renderers.ParticipantInfoItemVR
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.ParticipationInfoRepo
import com.zomato.chatsdk.utils.helpers.MqttAuthData
import com.zomato.commons.network.retrofit.RetrofitHelper
import com.zomato.lifecycle.observeNullable
import com.zomato.mqtt.ConnectOptions
import com.zomato.mqtt.MqttSubscriberV2
import com.zomato.mqtt.MqttSubscription
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setTextData

/**
 * Most ChatNoContentViewHost hooks here do nothing or return null, zero or false. Loading and
 * failure are therefore shown only by toggling progressBar in handleParticipantsResponse.
 */
class ParticipantInfoFragment : ChatBaseFragment(), ChatNoContentViewHost, WindowInsetsHandler,
    MqttSubscriberV2 {

    private lateinit var progressBar: ProgressBar
    private lateinit var numberOfParticipants: ZTextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var backArrow: ZIconFontTextView
    private lateinit var title: ZTextView
    private lateinit var pageTitle: ZTextView

    /**
     * Stays null when the activity is already finishing or destroyed at view creation. In that
     * case nothing is observed and no fetch is started.
     */
    private var viewModel: ParticipantsViewModel? = null
    /**
     * Set only when the host context implements ParticipantInfoListener. Otherwise a logout error
     * response has no effect.
     */
    private var listener: ParticipantInfoListener? = null

    /**
     * Holds only ParticipantInfoItemData rows rendered by ParticipantInfoItemVR.
     * onMessageReceivedWithTopic relies on this when it searches the items by topic.
     */
    private val adapter =
        UniversalAdapter(mutableListOf(ParticipantInfoItemVR()))

    private val fragmentTag: String = "ParticipantInfoFragment"


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_participant_info, container, false)
        return view
    }

    /**
     * Unsubscribes before super.onDestroy so the shared client stops delivering presence events to
     * this fragment. getClient may return null, so no client is created just to unsubscribe.
     */
    override fun onDestroy() {
        MqttClientProvider.getClient()?.unsubscribe(this)
        super.onDestroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ParticipantInfoListener) {
            listener = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressBar = view.findViewById(R.id.progress_bar)
        numberOfParticipants = view.findViewById(R.id.number_of_participants)
        recyclerView = view.findViewById(R.id.recyclerView)
        backArrow = view.findViewById(R.id.back_arrow)
        title = view.findViewById(R.id.title)
        pageTitle = view.findViewById(R.id.page_title)

        // The ViewModel is keyed to the activity, so it outlives this fragment's view. The
        // activity is skipped when finishing or destroyed.
        activity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let { activity ->
            viewModel = ViewModelProvider(
                activity,
                ParticipantsViewModel.ParticipantsViewModelFactory(
                    ParticipationInfoRepo(
                        RetrofitHelper.createRetrofitService(
                            ChatCoreApiService::class.java, "CHAT"
                        )
                    )
                )
            )[ParticipantsViewModel::class.java]
        }
        // Must run after the viewModel assignment above; with a null viewModel the observer is
        // never registered.
        observeViewModel()
        setupToolbar()

        recyclerView.layoutManager =
            LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // Without a conversation id argument, no fetch happens and the list stays empty.
        val conversationId = arguments?.getString("ARG_CONVERSATION_ID")
        if (conversationId != null && viewModel != null) {
            viewModel!!.repository.getParticipantInfo(conversationId)
        }
    }

    override fun getAppBarLayout(): AppBarLayout? = null

    override fun getNoContentView(): ChatSDKNoContentView? {
        return null
    }

    override fun getFailureCount(): Int = 0

    override fun showHeader(headerData: ChatHeaderData) {}
    override fun clearContent() {}

    override fun showNoContentView(retryLayoutData: ChatSDKNoContentViewData) {}

    override fun setLoaderVisible(isVisible: Boolean) {}

    override fun isLoaderVisible(): Boolean = false

    override fun prepareErrorLayout() {}

    override fun updateErrorState(isRetryExceeded: Boolean, isWebViewFallback: Boolean) {}

    override fun setRetryState(isVisible: Boolean, isBlocker: Boolean) {}

    override fun notifyStateChanged() {}

    override fun getPageType(): String {
        return "ParticipantInfoFragment"
    }

    override fun getScreenName(): String {
        return fragmentTag
    }

    /**
     * The back arrow delegates to the activity's back handling. The title comes from the
     * serialized conversation argument, and the member count stays hidden until a successful
     * response fills it.
     */
    fun setupToolbar() {
        backArrow.setOnClickListener {
            (activity as? AppCompatActivity)?.onBackPressed()
        }
        backArrow.setIconData(
            ZIconData.create(
                backupFont = ChatSDKUtils.getStringResource(R.string.icon_font_back_thick),
                colorRes = R.color.sushi_black
            )
        )

        // Falls back to the generic participants string when the argument is missing, is not a
        // ConversationResponse, or has a null name.
        val conversationName =
            (arguments?.getSerializable("ARG_CONVERSATION") as? ConversationResponse)?.conversationName
                ?: ChatSDKUtils.getStringResource(R.string.chat_sdk_participants)

        title.apply {

            setTextData(
                ZTextData.create(
                    type = 25,
                    text = conversationName,
                    defaultTextColor = R.color.sushi_grey_900
                )
            )
        }

        pageTitle.apply {

            setTextData(
                ZTextData.create(
                    type = 36,
                    text = ChatSDKUtils.getStringResource(R.string.chat_sdk_group_info),
                    colorAttr = R.attr.color_text_default
                )
            )

        }
        numberOfParticipants.apply {
            this.visibility = View.GONE
        }
    }

    /**
     * Bound to viewLifecycleOwner, so responses stop arriving once the view is destroyed, even
     * though the ViewModel lives on with the activity.
     */
    fun observeViewModel() {
        viewModel?.participantListResponse?.observeNullable(
            viewLifecycleOwner
        ) {
            handleParticipantsResponse(it)
        }
    }


    /**
     * Dispatches on the response status. LOADING and ERROR only toggle the progress bar, while
     * SUCCESS rebuilds the list and may start MQTT presence subscriptions.
     */
    private fun handleParticipantsResponse(response: ChatCoreBaseResponse<ParticipantList>) {

        when (response.status) {
            ChatCoreApiStatus.LOADING -> {
                progressBar.visibility = View.VISIBLE
            }

            ChatCoreApiStatus.SUCCESS -> {
                progressBar.visibility = View.GONE

                val participantList = response.data
                // Rows are built only when both the viewModel and the response data are non-null.
                // A null list of participants still clears the adapter and shows a count of zero.
                viewModel?.let {
                    participantList?.let {
                        val itemList = ArrayList<ParticipantInfoItemData>()
                        participantList.participants?.forEach {

                            val presence = it.presence?.currentStatus?.status
                            val lastSeenTime = it.presence?.currentStatus?.lastSeenTime

                            var lastSeenText: TextData? = null

                            // Last seen is only shown for participants that are offline
                            if (presence != 1 && lastSeenTime != 0L) {
                                // A status of 1 means online, so no text is built. A null
                                // lastSeenTime passes the check but yields null through let. For
                                // example, status 0 with lastSeenTime 0 leaves lastSeenText null,
                                // while status 0 with a positive time gets formatted text.
                                lastSeenText =
                                    it.presence?.currentStatus?.lastSeenTime?.let { lastSeenTime ->
                                        LastSeenTextProvider.getLastSeenText(
                                            lastSeenTime.toLong()
                                        )
                                    }
                            }
                            // All four fields must be non-null to produce a row, so the count
                            // reflects only complete participants.
                            val userId = it.userId
                            val photoUrl = it.photoUrl
                            val name = it.name
                            val clientId = it.clientId
                            // Participants missing any identifying field are skipped
                            if (userId != null && photoUrl != null && name != null && clientId != null) {
                                // ownerType is SENDER when NavigationHelper reports this client
                                // and user pair as the current user, otherwise RECEIVER. userTopic
                                // is stored so presence events can find this row later.
                                itemList.add(
                                    ParticipantInfoItemData(
                                        ownerData = OwnerData(
                                            ownerName = TextData(name),
                                            ownerClientId = clientId.toInt(),
                                            ownerId = userId,
                                            ownerType = if (NavigationHelper.isCurrentUser(
                                                    clientId,
                                                    userId
                                                )
                                            ) {
                                                OwnerType.SENDER
                                            } else {
                                                OwnerType.RECEIVER
                                            },
                                            ownerPicture = ImageData(photoUrl)
                                        ),
                                        isOnline = it.presence?.currentStatus?.status == 1,
                                        lastSeen = lastSeenText ?: TextData(null),
                                        userTopic = it.presence?.presencePubsubInfo?.topic
                                    )
                                )
                            }

                        }

                        // Clearing and then adding replaces the whole list on every success, so
                        // repeated responses never duplicate rows.
                        adapter.clearItems()
                        adapter.addItems(itemList)
                        // Prefers the held context reference, then the SDK application context. If
                        // neither is available, the count text becomes an empty string.
                        val resourceContext =
                            ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext
                        val membersText = resourceContext?.resources?.getString(
                            R.string.chat_sdk_members,
                            itemList.size
                        ) ?: ""
                        numberOfParticipants.apply {
                            setTextData(
                                ZTextData.create(
                                    type = 24,
                                    text = membersText,
                                    defaultTextColor = R.color.sushi_grey_800
                                )
                            )
                            visibility = View.VISIBLE
                        }
                    }
                }

                // Built from every participant, including ones skipped as rows above. Entries are
                // null where presence info is missing, and the loop below filters those out.
                val participantPresenceTopicsList =
                    if (participantList != null && participantList.participants != null) {
                        participantList.participants?.map { it.presence?.presencePubsubInfo }
                    } else null

                // Presence subscriptions are attempted only when MQTT auth data was passed in the
                // arguments.
                val mqttAuthData = arguments?.getSerializable("ARG_MQTT_AUTH_DATA") as? MqttAuthData
                mqttAuthData?.let { mqttAuthData ->
                    val mqttSubscriptionList = ArrayList<MqttSubscription>()
                    participantPresenceTopicsList?.forEach {
                        val topic = it?.topic
                        val qos = it?.qos
                        if (topic != null && qos != null) {
                            // Only entries with both a topic and a qos become subscriptions, with
                            // qos converted to Int.
                            mqttSubscriptionList.add(MqttSubscription(topic = topic, qos = qos.toInt()))
                        }
                    }
                    // The whole current topic list is passed to diffSubscribe along with connect
                    // options taken from the auth data. The activity guard avoids creating a
                    // client for a dying activity.
                    activity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let {
                        MqttClientProvider.getOrCreateClient(activity = it)
                            .diffSubscribe(
                                mqttSubscriptions = mqttSubscriptionList,
                                callback = this,
                                connectOptions = ConnectOptions(
                                    userName = mqttAuthData.mqttUserName,
                                    password = mqttAuthData.mqttPassword,
                                    keepAliveTime = mqttAuthData.keepAliveTime
                                )
                            )

                    }
                }

            }

            // Only hides the progress bar, so rows from an earlier success stay visible.
            ChatCoreApiStatus.ERROR -> {
                progressBar.visibility = View.GONE
            }

            // Hands the logout case to the host listener and leaves the progress bar untouched.
            ChatCoreApiStatus.LOGOUT_USER_ERROR -> {
                listener?.onRefresh()
            }

            else -> {}
        }
    }

    /**
     * Only MqttLastSeenEvent payloads are acted on. The row is matched by roomId against each
     * row's userTopic, and the topic parameter is not used for matching.
     */
    override fun onMessageReceivedWithTopic(topic: String?, message: String?, roomId: String?) {
        val mqttMessage = message?.deserializeStringifiedClass(MqttMessageData::class.java)

        val mqttlastSeenEvent = (mqttMessage?.data as? MqttLastSeenEvent)

        if (mqttlastSeenEvent != null) {

            // A null roomId becomes an empty string, which matches only rows whose userTopic is
            // also empty.
            val updatedTopic = roomId ?: ""

            val participantInfoItemDatas = adapter.items

            // The search ends at the first item that is not a participant
            var position = -1
            for ((index, item) in participantInfoItemDatas.withIndex()) {
                if (item !is ParticipantInfoItemData) break
                if (item.userTopic == updatedTopic) {
                    position = index
                    break
                }
            }

            if (position < 0) return

            // Uses the same convention as list building, where a status of 1 means online.
            val isOnline = mqttlastSeenEvent.status == 1
            val lastSeen = mqttlastSeenEvent.lastSeenTime?.let {
                // lastSeen is null when the event carries no time or when the viewModel was never
                // created.
                if (viewModel != null) LastSeenTextProvider.getLastSeenText(
                    it.toLong()
                ) else null
            }

            // Sends a payload so the renderer can update only the online and last-seen parts of
            // the row instead of rebinding it fully.
            adapter.notifyItemChanged(
                position,
                ParticipantInfoItemVR.ReadReceiptItemVRPayload.UpdateIsOnline(isOnline, lastSeen)
            )
        }

    }

    /**
     * Messages delivered without a room id are ignored; presence updates come only through
     * onMessageReceivedWithTopic.
     */
    override fun onMessageReceived(topic: String?, message: String?) {}

    /**
     * Declares no members beyond ChatRefreshListener. The host activity implements it to receive
     * the logout callback from onAttach's listener.
     */
    interface ParticipantInfoListener : ChatRefreshListener

}
