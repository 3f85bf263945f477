/*
 * Runs a server-driven listing screen: the view model loads a page, and its success actions decide
 * what gets drawn. onCreate builds the retrofit service, repository and view model and subscribes
 * to its LiveData, and onViewCreated wires the views, shows the loader and calls loadListing. A
 * successful load reaches handleGoToAction, which draws the header, banner and footer as
 * standalone views, flattens the items into the RecyclerView adapter, and records which sections
 * exist in the four visibility flags. Posting listingLoaded true then lets applyLoadingState swap
 * the no-content view for those sections. Clicks on API-call actions open a new
 * ChatGenericListingActivity, passing journey, page and component ids that findComponentIds
 * resolves by walking the stored GoToActionData, with matchFound shared between the two methods.
 */
package com.zomato.chatsdk.chatsdk

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ChatGenericListingActivity
import com.zomato.chatsdk.activities.fragments.ChatGenericListingLayoutManager
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.chatcorekit.network.response.BlankCanvasData
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatGenericListingResponseData
import com.zomato.chatsdk.chatcorekit.network.response.ChatHeaderData
import com.zomato.chatsdk.chatcorekit.network.response.ChatSnippetResponseData
import com.zomato.chatsdk.chatcorekit.network.response.ChatTextSnippetType3Response
import com.zomato.chatsdk.chatcorekit.network.response.DeeplinkActionContent
import com.zomato.chatsdk.chatcorekit.network.response.GoToActionData
import com.zomato.chatsdk.chatcorekit.network.service.ChatGenericListingService
import com.zomato.chatsdk.chatuikit.data.ActionableIcon
import com.zomato.chatsdk.chatuikit.data.ChatHeaderType1Data
import com.zomato.chatsdk.chatuikit.data.ChatSDKNoContentViewData
import com.zomato.chatsdk.chatuikit.helpers.ChatRendererListHelper
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.chatuikit.snippets.ChatTextSnippetType3
import com.zomato.chatsdk.chatuikit.snippets.data.ChatTextSnippetType3Data
import com.zomato.chatsdk.chatuikit.snippets.interaction.ChatGenericListingInteraction
import com.zomato.chatsdk.repositories.ChatGenericListingRepository
import com.zomato.chatsdk.utils.helpers.performDeeplinkAction
import com.zomato.chatsdk.viewmodels.ChatGenericListingVM
import com.zomato.commons.network.retrofit.RetrofitHelper
import com.zomato.ui.atomiclib.atom.ZTouchInterceptRecyclerView
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.action.ApiCallActionData
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.data.interfaces.SnippetCornerRadiusData
import com.zomato.ui.atomiclib.data.text.ZColorData
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.helper.SpacingConfigDecoration
import com.zomato.ui.atomiclib.utils.setMarginInInt
import com.zomato.ui.lib.organisms.snippets.helper.BackgroundColorDecoration
import com.zomato.ui.lib.organisms.snippets.imagetext.v2_type9.V2ImageTextSnippetDataType9
import com.zomato.ui.lib.organisms.snippets.imagetext.v2_type9.ZV2ImageTextSnippetType9
import com.zomato.ui.lib.organisms.snippets.imagetext.v2type37.V2ImageTextSnippetDataType37
import com.zomato.ui.lib.organisms.snippets.imagetext.v2type37.ZV2ImageTextSnippetType37
import com.zomato.ui.lib.organisms.snippets.imagetext.v2type79.V2ImageTextSnippetType79Data
import com.zomato.ui.lib.organisms.snippets.models.SnippetItemListResponse
import com.zomato.ui.lib.utils.rv.data.ActionSnippetType2Data
import java.lang.ref.WeakReference

/**
 * Acts as the snippet click listener, the header interaction and the no-content host that
 * ChatErrorStateHelper drives through the overrides near the end.
 */
class ChatGenericListingFragment :
        ChatBaseFragment(),
        ChatNoContentViewHost,
        WindowInsetsHandler,
        ChatGenericListingInteraction,
        ChatHeaderType1VH.ChatHeaderType1Interaction {

    /**
     * Set by showHeader, which renderSnippetInto also uses, only when still null, and reused afterwards.
     */
    private var headerVh: ChatHeaderType1VH? = null
    var adapter: UniversalAdapter? = null
    /**
     * Only clearContent increments this counter, and getFailureCount exposes it to the error-state
     * helper.
     */
    private var failureCount = 0
    private lateinit var repository: ChatGenericListingRepository
    /**
     * Assigned in onCreate only when the activity is alive, yet observeViewModel, onViewCreated
     * and the click paths all read it, so that assignment must happen before any of them.
     */
    private lateinit var viewModel: ChatGenericListingVM
    val chatGenericListingVM: ChatGenericListingVM get() = viewModel
    private var payloadVars: HashMap<String, String>? = null
    private var actionItem: ActionItemData? = null
    /**
     * Output flag of findComponentIds, which only ever sets it to true; handleActionClick reads it
     * after each search and resets it to false, so the next search starts clean.
     */
    private var matchFound: Boolean = false
    /**
     * These four flags are set while handleGoToAction renders and are read later by
     * applyLoadingState. resetLayout clears all of them except listVisible, which handleGoToAction
     * sets on both of its branches.
     */
    private var headerVisible = false
    private var bannerVisible = false
    private var listVisible = false
    private var footerVisible = false

    companion object {
        var instanceTally = 0
    }

    private var recyclerView: ZTouchInterceptRecyclerView? = null
    private var bannerLayout: LinearLayout? = null
    private var footerLayout: LinearLayout? = null
    private var appBarLayout: AppBarLayout? = null
    private var toolbar: Toolbar? = null
    private var noContentView: ChatSDKNoContentView? = null
    override fun getPageType(): String = "ChatGenericListingFragment"
    override fun getScreenName(): String = "ChatGenericListingFragment"
    /**
     * Order matters: the service feeds the repository, the repository feeds the view model
     * factory, and observers can only be attached once the view model exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val apiCommunicator = RetrofitHelper.createRetrofitService(ChatGenericListingService::class.java, "CHAT")

        repository = ChatGenericListingRepository(apiCommunicator, activity)

        // ViewModelProvider is skipped for a finishing or destroyed host activity, which leaves
        // viewModel unassigned.
        activity?.let {
            if (!it.isFinishing && !it.isDestroyed) {
                viewModel = ViewModelProvider(
                        this,
                        ChatGenericListingVM.ViewModelFactory(repository),
                ).get(ChatGenericListingVM::class.java)
            }
        }

        // The observers use the fragment as lifecycle owner, not the view lifecycle, so they
        // outlive a destroyed view; this is why every view field they touch is nullable and
        // accessed with ?.
        observeViewModel()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_chat_generic_listing, container, false)

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.chat_generic_rv)
        bannerLayout = view.findViewById(R.id.banner_snippet)
        footerLayout = view.findViewById(R.id.footer)
        appBarLayout = view.findViewById(R.id.app_bar_layout)
        toolbar = view.findViewById(R.id.appbar_layout_tool_bar)
        noContentView = view.findViewById(R.id.ncv)

        setFitSystemWindowsForViews(arrayListOf(toolbar), true)
        setupInsets(view)

        // These argument keys are the same keys handleActionClick puts on the intent when it opens
        // a further listing page. A missing or mistyped value becomes null.
        payloadVars = arguments?.getSerializable("genericListingPayloadVars") as? HashMap<String, String>
        actionItem = arguments?.getSerializable("genericListingActionItemData") as? ActionItemData

        // payloadArgs is only overwritten when arguments are present, but actionItem is always
        // assigned, null included.
        payloadVars?.let { payload ->
            viewModel.payloadArgs = payload
        }
        viewModel.actionItem = actionItem

        // The fragment is passed twice because it implements both listener interfaces that the
        // renderers expect.
        adapter = UniversalAdapter(ChatRendererListHelper.getChatGenericListingRenderers(this, this))

        recyclerView?.run {
            val listContext = this.context
            val payloadProviderInstance = AdapterItemProvider(
                    this@ChatGenericListingFragment,
            )
            // recycleChildrenOnDetach returns child views to the pool when the RecyclerView
            // detaches from its window.
            val gridLayoutManager = ChatGenericListingLayoutManager(listContext, payloadProviderInstance).apply {
                recycleChildrenOnDetach = true
            }

            layoutManager = gridLayoutManager
            adapter = this@ChatGenericListingFragment.adapter
            // Both decorations read the same adapter: the first paints per-item backgrounds, and
            // the second applies item spacing with sushi_spacing_base as the default left inset.
            addItemDecoration(
                    BackgroundColorDecoration(
                            AdapterBackgroundColorLookup(
                                    WeakReference(this.context),
                                    this@ChatGenericListingFragment.adapter,
                            ),
                    ),
            )

            addItemDecoration(
                    SpacingConfigDecoration(
                            SnippetSpacingProvider(
                                    this@ChatGenericListingFragment.adapter,
                                    ChatUiKit.getDimensionPixelOffset(
                                            com.zomato.chatsdk.chatuikit.R.dimen.sushi_spacing_base,
                                    ),
                            ),
                    ),
            )
        }

        // The retry interaction sits on the same no-content view that doubles as loader and error
        // screen.
        noContentView?.setInteraction(RetryInteraction(this@ChatGenericListingFragment))

        // Starts in the loading state: no-content view and loader shown, every section hidden, and
        // the header, banner and footer flags cleared.
        resetLayout(hide = false)

        // Called last, so the adapter, views and observers are all ready before any response can
        // arrive.
        viewModel.initiateStartupFlow()
    }

    fun observeViewModel() {
        // listingState only runs success actions and never posts listingLoaded, so on its own it
        // leaves the sections hidden behind the no-content view.
        viewModel.listingState?.observe(
                this,
        ) {
            handleListingResponse(it)
        }
        // This stream is the one that reveals the page: on success it runs the actions and then
        // posts listingLoaded.
        viewModel.listingResponse?.observe(
                this,
        ) {
            handleLoadResponse(it)
        }
        viewModel.listingLoaded?.observe(
                this,
        ) {
            applyLoadingState(it)
        }
        viewModel.errorMessage?.observe(
                this,
        ) {
            handleErrorCode(it)
        }
        // Any emission closes the screen, whatever its value.
        viewModel.loaderVisible?.observe(
                this,
        ) {
            handleCloseEvent(it)
        }
    }

    fun setupInsets(view: View) {
        handleInsets(view) { applyInsets(it) }
    }

    /**
     * The footer gets a bottom margin equal to the system-bar inset. For example, a 48px
     * navigation bar gives the footer a 48px bottom margin, which keeps it above the bar.
     */
    private fun applyInsets(insets: WindowInsetsCompat) {
        val sb = getInsetsSystemBars(insets)
        footerLayout.setMarginInInt(bottom = sb.bottom)
    }

    private fun handleListingResponse(response: ChatCoreBaseResponse<*>) {
        when (response.status) {
            ChatCoreApiStatus.SUCCESS -> {
                handleSuccessActions(response.data as ChatGenericListingResponseData?)
            }

            ChatCoreApiStatus.LOADING -> {
                // no-op
            }

            ChatCoreApiStatus.ERROR -> {
                // no-op
            }

            // A logged-out user ends the screen through closeScreen, which only acts when the host
            // is ChatGenericListingActivity.
            ChatCoreApiStatus.LOGOUT_USER_ERROR -> {
                closeScreen()
            }

            else -> {}
        }
    }

    private fun handleLoadResponse(response: ChatCoreBaseResponse<*>) {
        when (response.status) {
            ChatCoreApiStatus.SUCCESS -> {
                // The cast yields null when data is absent, and handleSuccessActions returns early
                // on null.
                handleSuccessActions(response.data as ChatGenericListingResponseData?)
                // Posted after handleSuccessActions has set the visibility flags, so
                // applyLoadingState sees the final values.
                viewModel.listingLoaded.postValue(true)
            }

            ChatCoreApiStatus.LOADING -> {
                // no-op
            }

            ChatCoreApiStatus.ERROR -> {
                // A missing error object maps to code -1 before it reaches handleErrorCode and
                // ChatErrorStateHelper.
                val errorCode = response.error?.code ?: -1
                viewModel.errorMessage?.postValue(errorCode)
            }

            ChatCoreApiStatus.LOGOUT_USER_ERROR -> {
                // no-op
            }

            else -> {}
        }
    }

    /**
     * Maps the flags to views once loading is done; false sends the screen back to the loading
     * layout.
     */
    private fun applyLoadingState(loaded: Boolean) {
        if (loaded) {
            noContentView?.visibility = View.GONE

            // The header is the only section that is also hidden here; it is switched off
            // explicitly when absent.
            if (headerVisible) {
                appBarLayout?.visibility = View.VISIBLE
                toolbar?.visibility = View.VISIBLE
            } else {
                appBarLayout?.visibility = View.GONE
                toolbar?.visibility = View.GONE
            }

            // Banner, list and footer are only ever turned on here. They rely on resetLayout
            // having hidden them beforehand.
            if (bannerVisible) {
                bannerLayout?.visibility = View.VISIBLE
            }

            if (listVisible) {
                recyclerView?.visibility = View.VISIBLE
            }

            if (footerVisible) {
                footerLayout?.visibility = View.VISIBLE
            }
        } else {
            resetLayout(hide = false)
        }
    }

    private fun handleErrorCode(errorCode: Int) {
        ChatNoContentViewHost.ChatErrorStateHelper.handleResponseError(this, errorCode)
    }

    /**
     * The argument is ignored.
     */
    private fun handleCloseEvent(visible: Int?) {
        closeScreen()
    }

    /**
     * Actions run in list order. Several GoToActionData entries each re-render the page, and the
     * last one wins for the stored journeyId, pageId and goToAction.
     */
    fun handleSuccessActions(responseData: ChatGenericListingResponseData?) {
        val actions = responseData?.successActionList ?: return
        actions.forEach { successAction ->
            when (val data = successAction.actionData) {
                is GoToActionData -> {
                    handleGoToAction(data)
                }

                is DeeplinkActionContent -> {
                    performDeeplinkAction(data)
                }

                else -> {
                    // Other action types are dispatched only while the fragment is added and its
                    // activity is neither finishing nor destroyed; otherwise they are dropped.
                    val ctx = if (isAdded) this else null
                    val activity = ctx?.activity
                    if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                        ChatActionDispatcher.handleAction(activity, successAction)
                    }
                }
            }
        }
    }

    /**
     * A null targetList means the header: snippets then go into the toolbar, and a failed render
     * hides the app bar instead of a container.
     */
    fun renderSnippetInto(
            targetList: LinearLayout?,
            data: ChatSnippetResponseData,
    ) {
        // Returns before removeAllViews, so a null snippetData leaves the previous contents of
        // targetList in place.
        val snippetData = data.snippetData ?: return
        targetList?.removeAllViews()
        if (snippetData is SnippetItemListResponse) {
            val listResponse = data.snippetData as? SnippetItemListResponse
            val snippetResponseItems = listResponse?.itemList ?: return

            // Visibility follows the last item. With [type37, unknown] the list ends GONE even
            // though a view was added; with [unknown, type37] it ends VISIBLE.
            for (snippetResponse in snippetResponseItems) {
                if (snippetResponse is V2ImageTextSnippetDataType37) {
                    // Without an activity nothing is added for this item.
                    activity?.let { context ->
                        val snippetView = ZV2ImageTextSnippetType37(
                                context = context,
                                interaction = Type37ClickListener(
                                        this@ChatGenericListingFragment,
                                        targetList,
                                ),
                        )
                        targetList?.addView(snippetView)
                        snippetResponse.spacingConfigData = data.spacingConfig
                        // The top radius is passed for both top arguments and the bottom radius
                        // for both bottom arguments. The same mapping is used for type9 and text
                        // type3.
                        snippetResponse.snippetCornerRadiusData = SnippetCornerRadiusData(
                                data.snippetConfig?.topRadius,
                                data.snippetConfig?.topRadius,
                                data.snippetConfig?.bottomradius,
                                data.snippetConfig?.bottomradius,
                        )
                        snippetView.setData(snippetResponse)
                        targetList?.visibility = View.VISIBLE
                    }
                } else if (snippetResponse is V2ImageTextSnippetDataType9) {
                    activity?.let { context ->
                        val snippetView = ZV2ImageTextSnippetType9(
                                context = context,
                                interaction = Type9ClickListener(),
                        )
                        targetList?.addView(snippetView)
                        // The border colour is applied as the gradient's stroke, and only when
                        // gradientColorData exists.
                        snippetResponse.gradientColorData?.setStrokeColor(
                                ZColorData.create(
                                        snippetResponse.borderColor,
                                ),
                        )

                        snippetResponse.spacingConfigData = data.spacingConfig
                        snippetResponse.snippetCornerRadiusData = SnippetCornerRadiusData(
                                data.snippetConfig?.topRadius,
                                data.snippetConfig?.topRadius,
                                data.snippetConfig?.bottomradius,
                                data.snippetConfig?.bottomradius,
                        )
                        snippetView.setData(snippetResponse)
                        targetList?.visibility = View.VISIBLE
                    }
                } else {
                    if (targetList != null) {
                        targetList.visibility = View.GONE
                    } else {
                        appBarLayout?.visibility = View.GONE
                        toolbar?.visibility = View.GONE
                    }
                }
            }
        } else {
            val cdRaw = data.snippetData
            val cd = cdRaw

            // A header goes through showHeader, which inflates it into the toolbar only when no
            // headerVh exists yet, and otherwise rebinds it.
            if (cd is ChatHeaderData) {
                showHeader(cd)
            } else if (cd is ChatTextSnippetType3Response) {
                activity?.let {
                    val snippetView = ChatTextSnippetType3(
                            context = it,
                            interaction = ChatTextType3ClickListener(),
                    )
                    // When targetList is null the view is built but never attached.
                    targetList?.addView(snippetView)
                    snippetView.setData(
                            ChatTextSnippetType3Data(
                                    id = cd.id,
                                    componentId = data.id,
                                    titleData = cd.titleData,
                                    subtitleData = cd.subtitleData,
                                    bgColor = cd.bgColor,
                                    snippetBgColor = cd.snippetBgColor,
                                    clickAction = cd.clickAction,
                                    rightIcon = cd.rightIcon,
                                    cornerRadius = cd.cornerRadius,
                                    snippetBorderData = data.snippetConfig?.border,
                                    snippetCornerRadiusData = SnippetCornerRadiusData(
                                            data.snippetConfig?.topRadius,
                                            data.snippetConfig?.topRadius,
                                            data.snippetConfig?.bottomradius,
                                            data.snippetConfig?.bottomradius,
                                    ),
                                    spacingConfigData = data.spacingConfig,
                            ),
                    )
                    targetList?.visibility = View.VISIBLE
                }
            } else {
                // An unrecognised single snippet hides the header as well, even when the target is
                // the banner or footer container.
                targetList?.visibility = View.GONE
                appBarLayout?.visibility = View.GONE
                toolbar?.visibility = View.GONE
            }
        }
    }

    fun bindHeader(
            vh: ChatHeaderType1VH,
            data: ChatHeaderData,
    ) {
        val rightIcons = ArrayList<ActionableIcon>()
        // A null rightIcons yields an empty list, not null.
        data.rightIcons?.forEach { rightIcons.add(ActionableIcon(it.icon, it.iconAction)) }
        vh.bind(
                ChatHeaderType1Data(
                        title = data.title,
                        subtitle = data.subtitle,
                        userImage = data.profileImage,
                        rightIcons = rightIcons,
                        bottomRadius = data.bottomRadius,
                        topRadius = data.topRadius,
                        tagData = data.tagData,
                        rightButton = data.rightButton,
                        leftIconData = data.leftIconData,
                        bgLottieData = data.bgLottieData,
                ),
        )
    }

    /**
     * Stores the response on the view model, then renders every section and records which ones
     * appeared for applyLoadingState.
     */
    fun handleGoToAction(responseData: GoToActionData?) {
        // handleActionClick reads goToAction, journeyId and pageId later to build the next page's
        // parameters.
        viewModel.goToAction = responseData
        viewModel.journeyId = responseData?.journeyId
        viewModel.pageId = responseData?.pageId

        val bgColor = responseData?.bgColor
        val context = context
        if (context != null) {
            // An unparseable or missing bgColor falls back to the COLOR_BACKGROUND_SECONDARY
            // token.
            val defaultBackgroundColor = getColorFromData(context, bgColor) ?: getResolvedColorToken(
                    context,
                    ColorToken.COLOR_BACKGROUND_SECONDARY,
            )

            view?.setBackgroundColor(defaultBackgroundColor)
        }

        // The header renders into the toolbar by passing a null target.
        responseData?.headerData?.let {
            headerVisible = true
            renderSnippetInto(null, it)
        }
        responseData?.banner?.let {
            bannerVisible = true
            renderSnippetInto(bannerLayout, it)
        }
        responseData?.footer?.let {
            footerVisible = true
            renderSnippetInto(footerLayout, it)
        }

        // Each top-level item either expands its BlankCanvasData children or contributes itself,
        // and all results are appended in order to one flat list.
        val items = responseData?.items
        val entries = ArrayList<UniversalRvData>()
        items?.forEach { item: ChatSnippetResponseData ->
            val blank = item.snippetData as? BlankCanvasData
            if (blank != null) {
                val snippetsList = ArrayList<UniversalRvData>()
                blank.items?.forEachIndexed { index: Int, snippet: Any ->
                    val chatSnippetResponseData = snippet as ChatSnippetResponseData
                    // The index passed along gives each child its position within the canvas. For
                    // a canvas of 3 children the calls get indices 0, 1 and 2, each with lastIndex
                    // 2.
                    val lastIndex = blank.items?.lastIndex ?: 0
                    if (chatSnippetResponseData.snippetData is SnippetItemListResponse) {
                        SnippetDecorator.addSnippetItems(
                                item,
                                chatSnippetResponseData,
                                snippetsList,
                                index,
                                lastIndex,
                        )
                    } else {
                        SnippetDecorator.addSingleSnippetItem(
                                item,
                                chatSnippetResponseData,
                                snippetsList,
                                index,
                                lastIndex,
                        )
                    }
                }
                entries.addAll(snippetsList)
            } else {
                val list = ArrayList<UniversalRvData>()
                if (item.snippetData is SnippetItemListResponse) {
                    // A plain item is passed with no parent and index 0 and lastIndex 0.
                    SnippetDecorator.addSnippetItems(null, item, list, 0, 0)
                } else {
                    SnippetDecorator.addSingleSnippetItem(null, item, list, 0, 0)
                }
                entries.addAll(list)
            }
        }
        // When the list is empty the adapter is not updated and keeps any earlier items; only the
        // RecyclerView is hidden.
        if (entries.isNotEmpty()) {
            listVisible = true
            recyclerView?.visibility = View.VISIBLE
            adapter?.setItems(entries)
        } else {
            listVisible = false
            recyclerView?.visibility = View.GONE
        }
    }

    /**
     * Passing a null layout means handleActionClick looks up component ids in the listing items,
     * not in the banner or footer.
     */
    override fun onV2ImageTextSnippetType79Clicked(item: V2ImageTextSnippetType79Data?) {
        val actionData = item?.clickAction
        val snippetItemId = item?.id

        handleActionClick(
                layout = null,
                actionItemData = actionData,
                snippetItemId = snippetItemId,
                buttonId = null,
                multiSelectData = null,
        )
    }

    override fun onV2ImageTextSnippetType79RightButtonClicked(item: V2ImageTextSnippetType79Data?) {
        // no-op
    }

    override fun onV2ImageTextSnippetType79StepperIncrement(item: V2ImageTextSnippetType79Data?) {
        // no-op
    }

    override fun onV2ImageTextSnippetType79StepperDecrement(item: V2ImageTextSnippetType79Data?) {
        // no-op
    }

    override fun onV2ImageTextSnippetType79IncrementFail(item: V2ImageTextSnippetType79Data?) {
        // no-op
    }

    override fun onV2ImageTextSnippetType79TimerEnd() {
        // no-op
    }

    override fun onV2ImageTextSnippetType79TimerTick(
            id: String,
            currentTime: Long,
            timerTime: String?,
    ) {
        // no-op
    }

    override fun onV2ImageTextSnippetType37SnippetClicked(item: ActionItemData?) {
        // no-op
    }

    /**
     * The right button's identification id becomes buttonId, so findComponentIds can match down to
     * the button level.
     */
    override fun onV2ImageTextSnippetType37RightButtonClicked(
            item: V2ImageTextSnippetDataType37?,
            actionData: ActionItemData?,
    ) {
        val parentSnippetId = item?.id
        val buttonId = item?.rightButton?.identificationData?.id
        handleActionClick(
                layout = null,
                actionItemData = actionData,
                snippetItemId = parentSnippetId,
                buttonId = buttonId,
                multiSelectData = null,
        )
    }

    /**
     * snippetIdentifier and interactionId take the roles of snippet id and button id in the
     * component-id lookup.
     */
    override fun onActionItemClicked(
            actionItemData: ActionItemData,
            viewAlreadyHandled: Boolean,
    ) {
        handleActionClick(
                layout = null,
                actionItemData = actionItemData,
                snippetItemId = actionItemData.snippetIdentifier,
                buttonId = actionItemData.interactionId,
                multiSelectData = null,
        )
    }

    override fun onImageTextType9V2Click(item: V2ImageTextSnippetDataType9?) {
        // no-op
    }

    override fun onRightIconClicked(
            data: Any?,
            viewRef: WeakReference<View>?,
    ) {
        // no-op
    }

    override fun onBackIconClicked() {
        activity?.onBackPressed()
    }

    /**
     * hide is ignored; the method always shows the no-content view with its loader and hides every
     * section.
     */
    override fun resetLayout(hide: Boolean) {
        noContentView?.visibility = View.VISIBLE
        appBarLayout?.visibility = View.GONE
        toolbar?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
        bannerLayout?.visibility = View.GONE
        footerLayout?.visibility = View.GONE
        // listVisible is not cleared here.
        headerVisible = false
        bannerVisible = false
        footerVisible = false
        ChatNoContentViewHost.ChatErrorStateHelper.updateLoaderVisibility(this, shouldShow = true)
    }

    override fun getAppBarLayout(): AppBarLayout? = this.appBarLayout

    override fun getNoContentView(): ChatSDKNoContentView? = this.noContentView

    override fun getFailureCount(): Int = this.failureCount

    /**
     * Reuses an existing header view holder, so repeated calls rebind the same toolbar content
     * rather than inflating again.
     */
    override fun showHeader(headerData: ChatHeaderData) {
        if (appBarLayout?.visibility != View.VISIBLE) {
            appBarLayout?.visibility = View.VISIBLE
        }
        if (toolbar?.visibility != View.VISIBLE) {
            toolbar?.visibility = View.VISIBLE
        }
        if (headerVh == null) {
            val inflater = LayoutInflater.from(context)
            // With attachToRoot true, inflate returns the root, so headerView is the toolbar itself
            // and the view holder wraps it.
            val headerView = inflater.inflate(
                    R.layout.layout_header_type1,
                    toolbar,
                    true,
            )
            headerVh = ChatHeaderType1VH(headerView, this)
        }
        headerVh?.let { bindHeader(it, headerData) }
    }

    /**
     * Clearing content here only bumps the failure counter that getFailureCount reports.
     */
    override fun clearContent() {
        this.failureCount++
    }

    override fun showNoContentView(retryLayoutData: ChatSDKNoContentViewData) {
        noContentView?.setData(retryLayoutData)
    }

    override fun setLoaderVisible(show: Boolean) {
        noContentView?.setProgressBarVisibility(show)
    }

    override fun isLoaderVisible(): Boolean = noContentView?.getProgressBarVisibility() ?: false

    /**
     * Only raises a flag on the view model; the layout itself is not touched here.
     */
    override fun prepareErrorLayout() {
        viewModel.errorPending = true
    }

    override fun setRetryState(
            visible: Boolean,
            await: Boolean,
    ) {
        ChatNoContentViewHost.ChatErrorStateHelper.updateRetryVisibility(this, visible, await)
    }

    override fun updateErrorState(
            show: Boolean,
            isFailure: Boolean,
    ) {
        ChatNoContentViewHost.ChatErrorStateHelper.showDowntimeState(this, show, isFailure)
    }

    /**
     * API-call actions open another listing page, and multiSelectData actions are dispatched
     * afterwards whatever the main action type.
     */
    fun handleActionClick(
            layout: LinearLayout?,
            actionItemData: ActionItemData?,
            snippetItemId: String?,
            buttonId: String?,
            multiSelectData: List<ActionItemData>?,
    ) {
        val actionData = actionItemData?.actionData

        // Only ApiCallActionData starts a new screen; any other actionItemData is ignored, apart
        // from the multi-select loop below.
        if (actionData is ApiCallActionData) {
            val params = LinkedHashMap<String, String>()
            // params is a LinkedHashMap, so keys keep this insertion order: journey_id, page_id,
            // then component_id_1 to component_id_4. Empty strings are skipped.
            viewModel.journeyId
                ?.takeUnless { it.isEmpty() }
                ?.let { params["journey_id"] = it }

            viewModel.pageId
                ?.takeUnless { it.isEmpty() }
                ?.let { params["page_id"] = it }

            // Resolves which stored section contains the clicked snippet; a missing goToAction or
            // section, or no match, gives an empty map.
            val componentIdMap: HashMap<String, String> = run {
                val goToAction = viewModel.goToAction ?: return@run LinkedHashMap()

                // A layout equal to bannerLayout or footerLayout searches that section only; any
                // other layout searches the items.
                when (layout) {
                    bannerLayout -> {
                        val bannerData = goToAction.banner ?: return@run LinkedHashMap()
                        val parsed = findComponentIds(bannerData, snippetItemId, buttonId)
                        // matchFound is reset as soon as it is read, because findComponentIds
                        // never clears it itself.
                        if (matchFound) {
                            matchFound = false
                            parsed
                        } else {
                            LinkedHashMap()
                        }
                    }

                    footerLayout -> {
                        val footerData = goToAction.footer ?: return@run LinkedHashMap()
                        val parsed = findComponentIds(footerData, snippetItemId, buttonId)
                        if (matchFound) {
                            matchFound = false
                            parsed
                        } else {
                            LinkedHashMap()
                        }
                    }

                    else -> {
                        // Items are searched in order, and the first one that matches supplies the
                        // ids.
                        val items = goToAction.items ?: return@run LinkedHashMap()
                        for (item in items) {
                            val parsed =
                                    findComponentIds(
                                            chatSnippetResponseData = item,
                                            snippetItemId = snippetItemId,
                                            buttonId = buttonId,
                                    )
                            if (matchFound) {
                                matchFound = false
                                return@run parsed
                            }
                        }
                        LinkedHashMap()
                    }
                }
            }

            // Ids that findComponentIds stored as empty strings, from null snippet ids, are left
            // out of params.
            componentIdMap["component_id_1"]?.takeUnless { it.isEmpty() }?.let { params["component_id_1"] = it }
            componentIdMap["component_id_2"]?.takeUnless { it.isEmpty() }?.let { params["component_id_2"] = it }
            componentIdMap["component_id_3"]?.takeUnless { it.isEmpty() }?.let { params["component_id_3"] = it }
            componentIdMap["component_id_4"]?.takeUnless { it.isEmpty() }?.let { params["component_id_4"] = it }

            // The extras reuse the argument keys that onViewCreated reads.
            activity?.let { safeActivity ->
                val intent = Intent(safeActivity, ChatGenericListingActivity::class.java)
                intent.putExtra("genericListingPayloadVars", params)
                intent.putExtra("genericListingActionItemData", actionItemData)
                safeActivity.startActivity(intent)
            }
        }

        // Each action is dispatched only while the fragment is added and its activity is alive;
        // otherwise it is skipped.
        multiSelectData?.forEach { action ->
            val ctx = if (isAdded) this else null
            val activity = ctx?.activity
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                ChatActionDispatcher.handleAction(activity, action)
            }
        }
    }

    override fun notifyStateChanged() {
        ChatNoContentViewHost.ChatErrorStateHelper.updateLoaderVisibility(this, shouldShow = false)
    }

    /**
     * Only a ChatGenericListingActivity host clears the MQTT client, sets result code 1 and
     * finishes; any other host is left open.
     */
    override fun closeScreen() {
        val currentActivity = activity

        if (currentActivity is ChatGenericListingActivity) {
            MqttClientProvider.clearMqttClient()
            currentActivity.setResult(
                    1,
                    Intent(),
            )
            currentActivity.finish()
        }
    }

    /**
     * Walks one snippet tree to find snippetItemId and, optionally, buttonId, recording the ids
     * along the path. Blank canvas A, holding list B, holding type37 C with button D, gives ids A,
     * B, C and D for component_id_1 to component_id_4. List B holding C with button D gives B, C
     * and D for ids 1 to 3.
     */
    fun findComponentIds(
            chatSnippetResponseData: ChatSnippetResponseData?,
            snippetItemId: String?,
            buttonId: String?,
    ): LinkedHashMap<String, String> {
        val componentIdMap = LinkedHashMap<String, String>()
        componentIdMap.clear()

        (chatSnippetResponseData?.snippetData as? BlankCanvasData)?.let { blankCanvasData ->
            blankCanvasData.items?.let {
                // Null ids are stored as empty strings, which handleActionClick later leaves out.
                componentIdMap["component_id_1"] = chatSnippetResponseData.id ?: ""
                for (chatSnippetResponseDataInner in it) {
                    if (chatSnippetResponseDataInner.snippetData is SnippetItemListResponse) {
                        componentIdMap["component_id_2"] = chatSnippetResponseDataInner.id ?: ""
                        val snippetItems = (chatSnippetResponseDataInner.snippetData as SnippetItemListResponse).itemList
                        snippetItems?.forEach {
                            // A null snippetItemId can never match, so the search returns an empty
                            // map.
                            if (it is IdentifierInterface && snippetItemId != null) {
                                if (it.id == snippetItemId) {
                                    componentIdMap["component_id_3"] = snippetItemId
                                    // A null buttonId counts as a match at the snippet level, with
                                    // no component_id_4.
                                    if (buttonId == null) {
                                        matchFound = true
                                        return componentIdMap
                                    }
                                    // Only type37 snippets carry a matchable button here; an id
                                    // match on another type with a non-null buttonId goes on to
                                    // the next item.
                                    val snippetId = (it as? V2ImageTextSnippetDataType37)?.rightButton?.identificationData?.id
                                    if (it is V2ImageTextSnippetDataType37 && snippetId == buttonId) {
                                        componentIdMap["component_id_4"] = buttonId
                                        matchFound = true
                                        return componentIdMap
                                    }
                                }
                            }
                        }
                    } else {
                        // Each child overwrites component_id_2. A partial match earlier can leave
                        // component_id_3 in the map, but it is discarded unless matchFound ends up
                        // true.
                        componentIdMap["component_id_2"] = chatSnippetResponseDataInner.id ?: ""
                        val snippetItem = chatSnippetResponseDataInner.snippetData

                        if (snippetItem is IdentifierInterface && snippetItemId != null) {
                            if (snippetItem.id == snippetItemId) {
                                componentIdMap["component_id_3"] = snippetItemId
                                if (buttonId == null) {
                                    matchFound = true
                                    return componentIdMap
                                }
                                // In single snippets only ActionSnippetType2Data buttons are
                                // compared with buttonId.
                                val actionSnippetData = snippetItem as? ActionSnippetType2Data
                                if (snippetItem is ActionSnippetType2Data && actionSnippetData?.buttonData?.identificationData?.id == buttonId) {
                                    componentIdMap["component_id_4"] = buttonId
                                    matchFound = true
                                    return componentIdMap
                                }
                            }
                        }
                    }
                    // If matchFound was already true on entry, this returns after the first child.
                    if (matchFound) {
                        return componentIdMap
                    }
                }
            }
        } ?: run {
            if (chatSnippetResponseData?.snippetData is SnippetItemListResponse) {
                componentIdMap["component_id_1"] = chatSnippetResponseData.id ?: ""
                val snippetItems = (chatSnippetResponseData.snippetData as SnippetItemListResponse).itemList
                snippetItems?.forEach {
                    if (it is IdentifierInterface && snippetItemId != null) {
                        if (it.id == snippetItemId) {
                            componentIdMap["component_id_2"] = snippetItemId
                            if (buttonId == null) {
                                matchFound = true
                                return componentIdMap
                            }
                            val snippetId = (it as? V2ImageTextSnippetDataType37)?.rightButton?.identificationData?.id
                            if (it is V2ImageTextSnippetDataType37 && snippetId == buttonId) {
                                componentIdMap["component_id_3"] = buttonId
                                matchFound = true
                                return componentIdMap
                            }
                        }
                    }
                }
            } else {
                componentIdMap["component_id_1"] = chatSnippetResponseData?.id ?: ""
                val snippetItem = chatSnippetResponseData?.snippetData
                if (snippetItem is IdentifierInterface && snippetItemId != null) {
                    if (snippetItem.id == snippetItemId) {
                        componentIdMap["component_id_2"] = snippetItemId
                        if (buttonId == null) {
                            matchFound = true
                            return componentIdMap
                        }
                        val actionSnippetData = snippetItem as? ActionSnippetType2Data
                        if (snippetItem is ActionSnippetType2Data && actionSnippetData?.buttonData?.identificationData?.id == buttonId) {
                            componentIdMap["component_id_3"] = buttonId
                            matchFound = true
                            return componentIdMap
                        }
                    }
                }
            }
        }
        // Without a match an empty map is returned, so the partial ids collected on the way are
        // never sent.
        return if (matchFound) componentIdMap else LinkedHashMap()
    }
}
