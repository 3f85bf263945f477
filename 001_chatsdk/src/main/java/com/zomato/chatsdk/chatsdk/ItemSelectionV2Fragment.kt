/*
 * Shows a chat page of items with quantity steppers, fetched for a question and conversation taken
 * from the fragment arguments, and returns the chosen quantities to the host. onCreate builds the
 * repo and view model, attaches observers and starts the fetch. The fetch status LiveData switches
 * between a spinner, a retry state and the list, and on success stores the options on the repo and
 * builds adapter rows from them. Stepper taps change the stepper content inside repo.options
 * directly and post the new count so the matching row redraws. Submit reads the same repo.options
 * to build the result, then closes the fragment.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.activities.fragments.ItemSelectionLayoutManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.request.OptionsItemSelectionV2
import com.zomato.chatsdk.chatcorekit.network.request.ZiaStepperRequestActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.FetchPageResponse
import com.zomato.chatsdk.chatcorekit.network.response.ItemHeaderResponseData
import com.zomato.chatsdk.chatcorekit.network.response.ItemSelectionV2ChatAction
import com.zomato.chatsdk.chatcorekit.network.response.StepperActionContent
import com.zomato.chatsdk.chatcorekit.network.response.StepperV2Data
import com.zomato.chatsdk.chatcorekit.network.service.ItemSelectionV2ApiService
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatuikit.data.ItemSelectionV2Data
import com.zomato.chatsdk.chatuikit.helpers.onBackPressed
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.rv.renderers.ItemSelectionV2VR
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.chatuikit.snippets.ItemSelectionV2Snippet
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.ItemSelectionV2Repo
import com.zomato.chatsdk.viewmodels.ItemSelectionV2VM
import com.zomato.commons.helpers.getSafely
import com.zomato.commons.network.retrofit.RetrofitHelper
import com.zomato.lifecycle.observeNullable
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.animateButtonVisibility
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.helper.SpacingConfigDecoration
import com.zomato.ui.atomiclib.utils.rv.helper.SpanLayoutConfigGridLayoutManager
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer
import com.zomato.ui.lib.organisms.separator.textseparator.ZSeparatorWithTextData
import com.zomato.ui.lib.organisms.snippets.helper.BackgroundColorDecoration
import com.zomato.ui.lib.organisms.snippets.icontext.IconTextViewRendererType1
import com.zomato.ui.lib.organisms.snippets.icontext.ZIconTextSnippetType1Data
import com.zomato.ui.lib.utils.rv.viewrenderer.ZSeparatorWithTextVR
import java.lang.ref.WeakReference

class ItemSelectionV2Fragment : ChatBaseFragment() {
    companion object {
        var count = 0
    }

    /**
     * Implemented by the host; onAttach keeps it only when the context implements it. onSubmit
     * receives the summary text and chosen options, and onRefresh (from ChatRefreshListener) runs
     * on LOGOUT_USER_ERROR.
     */
    interface Listener : ChatRefreshListener {
        fun onSubmit(data: ItemSelectionV2Repo.ItemSelectionV2SubmitData)
    }

    /**
     * Set in onCreate; every later use goes through safe calls.
     */
    var viewModel: ItemSelectionV2VM? = null
    var listener: ItemSelectionV2Fragment.Listener? = null

    var backArrow: ZIconFontTextView? = null
    var titleView: ZTextView? = null
    var pageTitleView: ZTextView? = null
    var recyclerView: RecyclerView? = null
    var submitButton: ZButton? = null
    var noContentView: ChatSDKNoContentView? = null
    var rootLayout: LinearLayout? = null

    /**
     * The three renderers match the three row data types that bindPageData emits: stepper rows,
     * header icon-text rows and text separators.
     */
    val adapter: UniversalAdapter = UniversalAdapter(
        mutableListOf<ViewRenderer<*, *>>(
            ItemSelectionV2VR(interaction = StepperInteraction(this)),
            IconTextViewRendererType1(),
            ZSeparatorWithTextVR()
        ))

    /**
     * Handles stepper taps from the row snippets by editing the matching option's
     * StepperActionContent held in the view model's repo. That shared object is the only store of
     * current counts, and submit reads it through getStepperCurrValue.
     */
    class StepperInteraction(val fragment: ItemSelectionV2Fragment) : ItemSelectionV2Snippet.ItemSelectionV2Interaction {
        override fun onStepperIncrement(data: ItemSelectionV2Data) {
            fragment.viewModel?.run {
                // Matches the tapped row to its option by id; a null id or no match leaves
                // stepperContent null and the tap does nothing.
                val opt = data.id?.let { repo.options?.firstOrNull{ it.id == data.id } }
                val stepperContent =  (opt?.content as? StepperV2Data)?.action?.content as? StepperActionContent
                // Missing bounds fall back to an unbounded maximum and a step of 1.
                val maxValue = stepperContent?.maxValue ?: Int.MAX_VALUE
                val interval = stepperContent?.interval ?: 1
                if(stepperContent != null) {
                    // Example: currValue 4, interval 2, maxValue 5 gives 6 > 5, so the value is
                    // kept and the option's maxQuantityBreach text, if any, is posted to
                    // textLiveData and shown as a toast.
                    if(stepperContent.currValue + interval <= maxValue) {
                        stepperContent.currValue += interval
                        // Posting (id, count) makes the selectedPairLiveData observer update that
                        // row's count; updateContinueEnabled then recomputes whether the submit
                        // button shows.
                        selectedPairLiveData.value = data.id?.let { it to stepperContent.currValue }
                        updateContinueEnabled()
                    } else {
                        stepperContent.maxQuantityBreach?.let {
                            textLiveData.value = it
                        }
                    }
                }
            }
        }

        override fun onStepperDecrement(data: ItemSelectionV2Data) {
            fragment.viewModel?.run {
                val opt = data.id?.let { repo.options?.firstOrNull{ it.id == data.id } }
                val stepperContent =  (opt?.content as? StepperV2Data)?.action?.content as? StepperActionContent
                // The minimum defaults to 0. Example: currValue 1, interval 1 goes to 0; a further
                // tap would give -1 < 0 and is ignored with no message, unlike the increment case.
                val minValue = stepperContent?.minValue ?: 0
                val interval = stepperContent?.interval ?: 1
                if(stepperContent != null && stepperContent.currValue - interval >= minValue) {
                    stepperContent.currValue -= interval
                    selectedPairLiveData.value = data.id?.let { it to stepperContent.currValue }
                    updateContinueEnabled()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ItemSelectionV2Fragment.Listener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The repo talks to the chat backend through a Retrofit service for
        // ItemSelectionV2ApiService.
        val repo =
            ItemSelectionV2Repo(
                RetrofitHelper.createRetrofitService(
                    ItemSelectionV2ApiService::class.java,
                    "CHAT"
                )
            )
        // ViewModelProvider reuses a view model already stored for this fragment, in which case
        // the Factory and the repo built above go unused.
        viewModel = ViewModelProvider(this, ItemSelectionV2VM.Factory(repo)).get(
            ItemSelectionV2VM::class.java
        )
        // Observers are attached before loadFromArguments starts the fetch. The fetch runs on
        // every onCreate, so a recreated fragment requests the page again.
        observeViewModel()
        loadFromArguments()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_item_selection_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val barLayout = view.findViewById<AppBarLayout>(R.id.appBarLayout)
        backArrow = view.findViewById(R.id.item_selection_back_arrow)
        titleView = view.findViewById(R.id.item_selection_title)
        pageTitleView = view.findViewById(R.id.item_selection_page_title)
        recyclerView = view.findViewById(R.id.item_selection_recycler_view)
        noContentView = view.findViewById(R.id.item_selection_no_content_view)
        submitButton = view.findViewById(R.id.item_selection_submit_button)
        val toolBar = view.findViewById<Toolbar>(R.id.item_selection_tool_bar)
        rootLayout = view.findViewById(R.id.root_layout)
        // Must run after the view lookups above, since it binds the back arrow and title.
        bindHeader()
        // Starts in the same state as the LOADING branch: only the no-content view with its
        // progress bar is visible.
        pageTitleView?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
        submitButton?.visibility = View.GONE
        noContentView?.visibility = View.VISIBLE
        noContentView?.setProgressBarVisibility(true)
        recyclerView?.run {
            // Grid layout manager that gets its span configuration through AdapterDataProvider
            // over this fragment.
            val layoutManager: SpanLayoutConfigGridLayoutManager = ItemSelectionLayoutManager(
                context,
                AdapterDataProvider(this@ItemSelectionV2Fragment)
            )
            layoutManager.recycleChildrenOnDetach = true
            this.layoutManager = layoutManager
            this.adapter = this@ItemSelectionV2Fragment.adapter
            // Adds base spacing between rows as set by ChatSpacingConfigurationProvider over the
            // adapter items.
            addItemDecoration(
                SpacingConfigDecoration(
                    ChatSpacingConfigurationProvider(
                        this@ItemSelectionV2Fragment.adapter,
                        ChatUiKit.getDimensionPixelOffset(
                            com.zomato.chatsdk.chatuikit.R.dimen.sushi_spacing_base)
                    )
                )
            )
            // Paints the secondary background color, with extra spacing, behind the rows that
            // ChatBackgroundColorLookup picks from the adapter.
            addItemDecoration(
                BackgroundColorDecoration(
                    ChatBackgroundColorLookup(
                        WeakReference(context),
                        this@ItemSelectionV2Fragment.adapter
                    ),
                    resources.getDimensionPixelOffset(
                            com.zomato.chatsdk.chatuikit.R.dimen.sushi_spacing_extra),
                    getResolvedColorToken(
                        context,
                        ColorToken.COLOR_BACKGROUND_SECONDARY
                    ),
                    context
                )
            )
        }
    }

    fun observeViewModel() {
        viewModel?.fetchPageResponse?.observeNullable(this) { response ->
            when (response.status) {
                ChatCoreApiStatus.LOADING -> {
                    pageTitleView?.visibility = View.GONE
                    recyclerView?.visibility = View.GONE
                    submitButton?.visibility = View.GONE
                    noContentView?.visibility = View.VISIBLE
                    noContentView?.setProgressBarVisibility(true)
                }

                ChatCoreApiStatus.SUCCESS -> {
                    // The options must be stored on the repo because stepper taps and submit both
                    // look them up there, not in the adapter rows.
                    viewModel?.repo?.options = response.data?.options
                    val backgroundColor = response.data?.bgColor
                    // Falls back to white when there is no context or getColorFromData gives null.
                    rootLayout?.setBackgroundColor(
                        context?.let { getColorFromData(it, backgroundColor) }?.toInt()
                            ?: resources.getColor(R.color.sushi_white)
                    )
                    bindPageData(response.data)
                    pageTitleView?.run {
                        // The page title shows only when its text is non-empty. The submit button
                        // is not shown here; the continueEnabled observer controls it after
                        // bindPageData calls updateContinueEnabled.
                        visibility = if(response.data?.title?.text.isNullOrEmpty()) View.GONE else View.VISIBLE
                    }
                    recyclerView?.visibility = View.VISIBLE
                    noContentView?.visibility = View.GONE
                }

                ChatCoreApiStatus.ERROR -> {
                    // Switches the no-content view from spinner to retry content; ChatNoContentListener
                    // gets the retry tap.
                    noContentView?.setData(NoContentViewDataFactory.getRetryNoContentData())
                    noContentView?.setInteraction(ChatNoContentListener(this))
                    noContentView?.setProgressBarVisibility(false)
                    pageTitleView?.visibility = View.GONE
                    recyclerView?.visibility = View.GONE
                    submitButton?.visibility = View.GONE
                    noContentView?.visibility = View.VISIBLE
                }

                ChatCoreApiStatus.LOGOUT_USER_ERROR -> {
                    // Leaves the views as they are and hands off to the host.
                    listener?.onRefresh()
                }

                else -> {}
            }
        }
        viewModel?.selectedPairLiveData?.observeNullable(this) {
            // The pair's first value is the option id and the second the new count. Only a stepper
            // row with that id is updated; if no such row exists, nothing happens.
            val foundItem = adapter.items.find { item ->
                item is ItemSelectionV2Data && item.id == it.first
            }
            if(foundItem != null) {
                (foundItem as? ItemSelectionV2Data)?.run {
                    // The count is written onto the row data, then the partial notify with the
                    // UpdateStepperCount payload lets the renderer update just the stepper instead
                    // of rebinding the whole row.
                    stepperCount = it.second.toInt()
                    adapter.notifyItemChanged(adapter.items.indexOf(foundItem),
                        ItemSelectionV2VR.ItemSelectionV2Payload.UpdateStepperCount(newCount = stepperCount)
                    )
                }
            }
        }
        viewModel?.continueEnabled?.observeNullable(this) {
            // Shows or hides the submit button with an animation, following the view model's flag.
            submitButton!!.animateButtonVisibility(it!!)
        }
        viewModel?.textLiveData?.observeNullable(this) {
            // Shows messages posted by the view model, such as the stepper's max-quantity text, as
            // toasts.
            showToast(it)
        }
    }

    fun bindHeader() {
        // Back taps are logged before the fragment handles the back press.
        backArrow?.setOnClickListener(View.OnClickListener {
            ZChatSDKLogger.trackJumboLogs("ITEM_SELECTION_V2_ON_BACK_PRESSED")
            onBackPressed()
        })
        // Prefer the held context, fall back to the application context
        backArrow?.setIconData(ZIconData.create(
            backupFont = (ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext)?.resources?.getString(
                R.string.icon_font_back) ?: "",
            defaultColorAttr = R.attr.color_text_default))
        // The header text is the pageHeader of the chat action passed as ARG_INPUT_DATA; if that
        // argument is missing or of another type, null is passed.
        titleView?.setTextDataWithMarkdown(
            ZTextData.create(
                25,
                (arguments?.getSerializable("ARG_INPUT_DATA") as? ItemSelectionV2ChatAction)?.pageHeader,
                colorAttr = R.attr.color_text_default
            )
        )
    }

    fun loadFromArguments() {
        // Both ids are required. If either is missing, the event is logged, a retry toast shows
        // and no fetch is made.
        val questionId = arguments?.getString("ARG_QUESTION_ID") ?: run {
            ZChatSDKLogger.trackJumboLogs("ITEM_SELECTION_V2_QUESTION_ID")
            showToast(ChatUiKit.getString(R.string.chat_sdk_retry_toast))
            return
        }
        val conversationId = arguments?.getString("ARG_CONVERSATION_ID") ?: run {
            ZChatSDKLogger.trackJumboLogs("ITEM_SELECTION_V2_CONVERSATION_ID")
            showToast(ChatUiKit.getString(R.string.chat_sdk_retry_toast))
            return
        }
        // Extra request parameters come from the chat action's apiParams, or null when that
        // argument is absent.
        viewModel?.fetchPage(
            questionId = questionId,
            conversationId = conversationId,
            params = (arguments?.getSerializable("ARG_INPUT_DATA") as? ItemSelectionV2ChatAction)?.apiParams
        )
    }

    /**
     * Turns options into rows in order: an optional top separator, then one stepper or header row
     * depending on the content type, then that option's optional bottom separator. Options with
     * other content types add only their top separator. Example: a header with a bottom separator
     * followed by steppers A and B gives rows header, separator, A, B. The whole list is replaced
     * each time.
     */
    fun bindPageData(data: FetchPageResponse?) {
        adapter.setItems(
            mutableListOf<UniversalRvData>().apply {
                data?.options?.let { options ->
                    for(item in options) {
                        item.snippetConfig?.topSeparator?.run {
                            add(ZSeparatorWithTextData(this, bgColor))
                        }
                        when(val content = item.content) {
                            is StepperV2Data -> {
                                // The row count starts from initValue (default 0), not currValue.
                                // The row is disabled only when the state type is exactly
                                // "disabled".
                                add(ItemSelectionV2Data(
                                    id = item.id,
                                    labelList = content.labels,
                                    price = content.price,
                                    image = content.image,
                                    tag = content.tag,
                                    stepperCount = (content.action?.content as? StepperActionContent)?.initValue ?: 0,
                                    bottomText = content.bottomText,
                                    isStepperDisabled = (content.action?.content as? StepperActionContent)?.state?.type == "disabled",
                                    shouldHideImageBorder = content.shouldHideImageBorder == true,
                                    topRadius = item.snippetConfig?.topRadius,
                                    bottomRadius = item.snippetConfig?.bottomradius,
                                    bgColor = content.bgColor
                                ))
                                item.snippetConfig?.bottomSeparator?.run {
                                    add(ZSeparatorWithTextData(this, bgColor))
                                }
                            }
                            is ItemHeaderResponseData -> {
                                add(ZIconTextSnippetType1Data(leftIcon = content.leftIcon,
                                    title = content.title,
                                    subtitle = content.subtitle,
                                    bgColor = content.bgColor,
                                    topRadius = item.snippetConfig?.topRadius,
                                    bottomRadius = item.snippetConfig?.bottomradius,
                                    showTopSeparator = false,
                                    showBottomSeparator = false))
                                item.snippetConfig?.bottomSeparator?.run {
                                    add(ZSeparatorWithTextData(this, bgColor))
                                }
                            }
                        }
                    }
                }
            }
        )
        // The page title is bound here; its visibility is set by the caller in the SUCCESS branch.
        pageTitleView?.setTextDataWithMarkdown(
            ZTextData.create(
                14,
                data?.title,
                defaultTextColor = R.color.sushi_grey_700
            )
        )
        // The apply fills in "solid" and "large" on the response's own button data when type or
        // size is missing.
        submitButton?.setButtonData(data?.submitButton?.buttonData?.apply {
            type = type ?: "solid"
            size = size ?: "large"
        })
        submitButton?.setOnClickListener(View.OnClickListener {
            ZChatSDKLogger.trackJumboLogs("CLICKED_ITEM_SELECTION_V2_SUBMIT")
            // If there is no view model, nothing is sent, but the fragment still closes.
            viewModel?.run {
              val textList = mutableListOf<String?>()
              val optionsList = arrayListOf<OptionsItemSelectionV2?>()
              // Only options with a nonzero current value and both type and id are sent. Each adds
              // a line like "count x first label": 2 with label "Fries" gives "2 x Fries", and a
              // missing label gives "2 x ".
              repo.options?.forEach {
                  val stepperCurrValue = ItemSelectionV2Repo.getStepperCurrValue(it)
                  if (stepperCurrValue != 0) {
                      val type = it?.type
                      val id = it?.id
                      if (type != null && id != null) {
                          optionsList.add(OptionsItemSelectionV2(data = id.toString(), type = type,content = ZiaStepperRequestActionContent(currValue = stepperCurrValue)))
                          val itemSelectedText =
                              "$stepperCurrValue" + " x " + ((it.content as? StepperV2Data)?.labels?.getSafely(
                                  0
                              ) ?: "")
                          textList.add(itemSelectedText)
                      }
                  }
              }
                // joinToString uses its default separator, so two items become "2 x Fries, 1 x
                // Coke".
                val data = ItemSelectionV2Repo.ItemSelectionV2SubmitData(
                    message = textList.joinToString(),
                    optionList = optionsList
                )
                listener?.onSubmit(data)
            }
            // Closes even when no listener is attached, in which case the selection is dropped.
            ChatMediaUtils.popFragment(this)
        })
        // Runs after the rows are rebuilt so the submit button's visibility matches the newly
        // loaded options.
        viewModel?.updateContinueEnabled()
    }
}
