/*
 * Shows a bottom sheet with a title, a message, an optional image, an optional list of selectable
 * snippets and a set of action buttons, all read from serialized fragment arguments. onCreate
 * restores the sheet data, parent message and selected snippet. onViewCreated finds the views,
 * sets up the close button and then calls bindSheetData to fill everything in. Every way out of
 * the sheet reports to the host listener through onActionSelected, passing back the same parent
 * message and selected snippet. These exits are an action button, the primary button, the close
 * button and onClear. The list items decide whether the first action button is enabled, and once
 * list animations finish the sheet height is capped against the screen height.
 */
package com.zomato.chatsdk.activities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.BaseBottomSheetFragment
import com.zomato.chatsdk.chatsdk.ChatRefreshListener
import com.zomato.chatsdk.chatsdk.ChatSpacingConfigurationProvider2
import com.zomato.chatsdk.chatsdk.ClearListener
import com.zomato.chatsdk.chatuikit.data.ActionableButton
import com.zomato.chatsdk.chatuikit.data.ChatMultiItemSelectionSnippetData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.helpers.ChatRendererListHelper
import com.zomato.chatsdk.chatuikit.helpers.ItemSelectionDynamicNodeUpdateProvider
import com.zomato.chatsdk.chatuikit.helpers.setViewLayoutHeight
import com.zomato.chatsdk.chatuikit.rv.renderers.ChatMultiItemSelectionSnippetVR
import com.zomato.chatsdk.utils.helpers.createThemedInflater
import com.zomato.commons.helpers.isNullOrEmpty
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.image.ZImageData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.clipTopView
import com.zomato.ui.atomiclib.utils.executeAfterAllRvAnimationsAreFinished
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getDimensionPixelOffset
import com.zomato.ui.atomiclib.utils.getHeightWithMargin
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.getScreenHeight
import com.zomato.ui.atomiclib.utils.setCircularBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown
import com.zomato.ui.atomiclib.utils.setUpLayoutParam
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import com.zomato.ui.atomiclib.utils.rv.helper.SpacingConfigDecoration
import com.zomato.ui.atomiclib.utils.rv.helper.SpanLayoutConfigGridLayoutManager
import java.io.Serializable

/**
 * As a ClearListener, a clear event reaches the host as a null action, the same as closing the
 * sheet.
 */
class ActionInputBottomSheetType1Fragment :
    BaseBottomSheetFragment(),
    ClearListener {
    /**
     * Implemented by the hosting Context. onAttach picks it up with a safe cast, so if the host
     * does not implement it, listener stays null and every callback in this class does nothing.
     */
    interface ActionInputBottomSheetListener :
        ChatRefreshListener,
        ItemSelectionDynamicNodeUpdateProvider {
        /**
         * Receives the chosen action, or null when the sheet is closed or cleared without a
         * choice. The parent message and selected snippet come back exactly as they were read from
         * the arguments.
         */
        fun onActionSelected(
            action: Any?,
            parentMessage: ZiaBaseChatBubbleDataInterface?,
            selectedSnippetData: Serializable?
        )
    }

    /**
     * Set once in onCreate from the "DATA" argument. It is null if that argument is missing or of
     * another type, and the views are then bound with null values.
     */
    internal var sheetData: ActionInputBottomSheetType1Data? = null
    internal var listener: ActionInputBottomSheetListener? = null
    /**
     * Created only when the sheet data has a non-empty list. Otherwise it stays null, so
     * updateSubmitButtonState and updateStepperCount find no items to act on.
     */
    internal var adapter: UniversalAdapter? = null
    internal var parentMessageData: ZiaBaseChatBubbleDataInterface? = null
    internal var selectedSnippetData: Serializable? = null

    /**
     * All view references are null until onViewCreated looks them up.
     */
    private var buttonsLayout: LinearLayout? = null
    private var closeButton: ZIconFontTextView? = null
    private var innerLayout: ConstraintLayout? = null
    private var messageView: ZTextView? = null
    private var titleView: ZTextView? = null
    private var recyclerView: RecyclerView? = null
    private var primaryButton: ZButton? = null
    private var leftImage: ZRoundedImageView? = null

    /**
     * Must run after onViewCreated has found the views, since it reads every view reference.
     */
    private fun bindSheetData() {
        titleView?.setTextDataWithMarkdown(
            ZTextData.create(25, sheetData?.title)
        )

        messageView?.setTextDataWithMarkdown(
            ZTextData.create(22, sheetData?.message, defaultTextColor = R.color.sushi_grey_700)
        )

        val buttonLayout = buttonsLayout
        val actionialeContext = buttonLayout?.context
        val buttons = sheetData?.actionableButtons
        if (buttonLayout != null &&
            actionialeContext != null &&
            buttons != null
        ) {
            // Creates one full-width ZButton per actionable button and appends them in list order,
            // each spaced from the one above by the extra spacing dimension. The first one created
            // is the child that updateSubmitButtonState enables or disables.
            for (button in buttons.filterIsInstance<ActionableButton>()) {
                ZButton(actionialeContext).apply {
                    layoutParams =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            topMargin = actionialeContext.getDimensionPixelOffset(R.dimen.sushi_spacing_extra)
                        }
                    setButtonDataWithVisibility(button.buttonData)
                    // Reports this button's own action, not the primary action, and then dismisses
                    // the sheet.
                    setOnClickListener {
                        listener?.onActionSelected(
                            button.action,
                            parentMessageData,
                            selectedSnippetData
                        )

                        dismiss()
                    }
                    buttonsLayout?.addView(this)
                }
            }
        }

        // Runs before updateSubmitButtonState so that the adapter items exist when the first
        // button's state is worked out.
        setupRecyclerView()

        // The primary button's visibility follows whether primaryAction is present. Its click
        // handler is attached only when that data is non-null.
        primaryButton?.setButtonDataWithVisibility(sheetData?.primaryAction)
        val primaryActionButtonData = sheetData?.primaryAction
        if (primaryActionButtonData != null) {
            primaryButton?.setOnClickListener {
                listener?.onActionSelected(
                    primaryActionButtonData.clickAction,
                    parentMessageData,
                    selectedSnippetData
                )
                dismiss()
            }
        }

        // Sizes the image to the size_38 dimension on both sides before binding it, so it shows
        // only when image data exists.
        leftImage.setUpLayoutParam(sheetData?.image, R.dimen.size_38, R.dimen.size_38)
        leftImage.setImageDataWithVisibility(ZImageData.create(sheetData?.image))

        updateSubmitButtonState()

        // Uses the sheet's bgColor when the fragment has a context and that color resolves.
        // Otherwise it falls back to the primary surface color token.
        innerLayout?.let {
            val fragmentContext = context
            val bgColorRes =
                if (fragmentContext != null) {
                    fragmentContext.getColorFromData(
                        sheetData?.bgColor
                    ) ?: context.getResolvedColorToken(ColorToken.COLOR_SURFACE_PRIMARY)
                } else {
                    context.getResolvedColorToken(ColorToken.COLOR_SURFACE_PRIMARY)
                }
            (it.setBackgroundColor(bgColorRes))
        }
    }

    // Keeps the first action button disabled while any multi-selection snippet has nothing selected
    fun updateSubmitButtonState() {
        // Example: with two multi-selection snippets whose selected counts are 3 and 0, one item
        // matches, the count is 1 and the button is disabled. With no adapter, the count is 0 and
        // the button is enabled. With no action buttons, button is null and nothing changes.
        val button = buttonsLayout?.getChildAt(0)
        val unselectedStepperItems =
            (adapter?.items)?.filter {
                it is ChatMultiItemSelectionSnippetData && it.totalSelectedItemsCount == 0
            }
        val unselectedStepperCount = unselectedStepperItems?.size ?: 0
        if (unselectedStepperCount > 0) {
            button?.isEnabled = false
        } else {
            button?.isEnabled = true
        }
    }

    /**
     * Gives the close button a grey circular background. Clicking it sends a null action before
     * dismissing.
     */
    private fun setupCloseButton() {
        closeButton?.let {
            it.setCircularBackgroundDrawableWithStroke(
                ContextCompat.getColor(requireContext(), R.color.sushi_grey_400),
                null,
                null
            )
        }
        closeButton?.setOnClickListener {
            listener?.onActionSelected(null, parentMessageData, selectedSnippetData)
            dismiss()
        }
    }

    /**
     * Hides the list when listData is null or empty. Otherwise it uses a single-column vertical
     * grid with renderers bound to a BottomSheetActionHandler for this fragment. The spacing
     * decoration is built on the same adapter that is then attached.
     */
    private fun setupRecyclerView() {
        recyclerView?.let {
            val list = sheetData?.listData
            if (isNullOrEmpty(list)) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.layoutManager =
                    SpanLayoutConfigGridLayoutManager(it.context, 1, GridLayoutManager.VERTICAL)
                adapter =
                    UniversalAdapter(
                        ChatRendererListHelper.getBottomSheetRenderers(
                            BottomSheetActionHandler(this)
                        )
                    )
                recyclerView?.addItemDecoration(
                    SpacingConfigDecoration(
                        ChatSpacingConfigurationProvider2(adapter!!)
                    )
                )
                it.adapter = adapter
                sheetData?.let {
                    adapter?.setItems(it.listData)
                    // Waits until item animations finish, so the height adjustment works from the
                    // measured heights of the bound rows.
                    recyclerView?.executeAfterAllRvAnimationsAreFinished {
                        scheduleHeightAdjustment()
                    }
                }
            }
        }
    }

    /**
     * Posting to the root view defers adjustSheetHeight until after the current layout pass. If
     * there is no view, nothing is scheduled.
     */
    fun scheduleHeightAdjustment() {
        view?.post {
            adjustSheetHeight()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not an ActionInputBottomSheetListener leaves listener null rather than
        // failing.
        listener = context as? ActionInputBottomSheetListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the custom bottom-sheet theme before the dialog is created.
        setStyle(
            STYLE_NORMAL,
            R.style.CustomBottomSheetEditTextDialogTheme
        )
        // Callers must store the data under these exact keys. The selected snippet is kept as a
        // raw Serializable and only passed back to the listener.
        sheetData = arguments?.getSerializable("DATA") as? ActionInputBottomSheetType1Data
        parentMessageData =
            arguments?.getSerializable("PARENT_MESSAGE_DATA") as? ZiaBaseChatBubbleDataInterface
        selectedSnippetData = arguments?.getSerializable("SELECTED_SNIPPET_DATA")
        // Logs the opened event each time onCreate runs, including when the fragment is recreated.
        ZChatSDKLogger.trackJumboLogs("ACTIONABLE_BOTTOM_SHEET_OPENED")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with a themed inflater so the layout picks up this fragment's theme.
        val themedInflater = createThemedInflater(inflater)
        return themedInflater.inflate(
            R.layout.fragment_action_input_bottom_sheet_type_1,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        buttonsLayout = view.findViewById(R.id.buttonsLayout)
        closeButton = view.findViewById(R.id.closeButton)
        innerLayout = view.findViewById(R.id.innerLayout)
        messageView = view.findViewById(R.id.messageView)
        titleView = view.findViewById(R.id.titleView)
        recyclerView = view.findViewById(R.id.recyclerView)
        primaryButton = view.findViewById(R.id.primary_button)
        leftImage = view.findViewById(R.id.left_image)

        // Clips the top of the inner layout by the base spacing dimension, or by 12 px if no
        // context is available.
        innerLayout?.clipTopView(context?.resources?.getDimensionPixelOffset(R.dimen.sushi_spacing_base)?.toFloat() ?: 12f)
        setupCloseButton()
        // The views found above must all be assigned before bindSheetData runs.
        bindSheetData()
    }

    // Caps the sheet at 80% of the screen by shrinking the list, and expands it fully in that case
    private fun adjustSheetHeight() {
        val root = view ?: return
        // Example: on a 2000 px screen the cap is 1600. If the root is 1900 px tall and the other
        // visible parts plus the list padding add up to 700, the list is set to 900 px. Hidden
        // parts count as 0.
        val maxAllowedHeight = (getScreenHeight() * 0.8).toInt()
        if (root.height > maxAllowedHeight) {
            val closeHeight =
                if (closeButton?.visibility == View.VISIBLE) {
                    closeButton?.getHeightWithMargin() ?: 0
                } else {
                    0
                }
            val titleHeight =
                if (titleView?.visibility == View.VISIBLE) {
                    titleView?.getHeightWithMargin() ?: 0
                } else {
                    0
                }
            val messageHeight =
                if (messageView?.visibility == View.VISIBLE) {
                    messageView?.getHeightWithMargin() ?: 0
                } else {
                    0
                }
            val buttonsHeight =
                if (buttonsLayout?.visibility == View.VISIBLE) {
                    buttonsLayout?.getHeightWithMargin() ?: 0
                } else {
                    0
                }
            val primaryButtonHeight =
                if (primaryButton?.visibility == View.VISIBLE) {
                    primaryButton?.getHeightWithMargin() ?: 0
                } else {
                    0
                }
            // The list's height with margins minus its measured height leaves only its margins, so
            // the new list height plus these margins fits inside the cap.
            val padding = (
                recyclerView?.getHeightWithMargin()?.minus(recyclerView?.measuredHeight ?: 0)
                    ?: 0
                )
            setViewLayoutHeight(recyclerView,
                maxAllowedHeight -
                    closeHeight -
                    titleHeight -
                    messageHeight -
                    buttonsHeight -
                    primaryButtonHeight -
                    padding
            )

            // The BottomSheetBehavior is attached to the root's parent container. Expanding and
            // skipping the collapsed state keeps the capped sheet fully open instead of
            // half-shown.
            val container = root.parent as View
            val bottomSheetBehavior = BottomSheetBehavior.from(container)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior.skipCollapsed = true
        } else {
            // When the sheet fits, the list goes back to wrapping its content, which undoes any
            // earlier cap.
            setViewLayoutHeight(recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Finds the multi-selection snippet whose id equals sectionId, then the section inside it
     * whose id equals stepperId, then the snippet whose snippetId equals cardId. Only when all
     * three exist does it send a partial rebind with the new count to that row. It returns at once
     * if any id is null or empty.
     */
    fun updateStepperCount(cardId: String?, stepperId: String?, sectionId: String?, newCount: Int) {
        if (cardId.isNullOrEmpty() || stepperId.isNullOrEmpty() || sectionId.isNullOrEmpty()) return
        val index =
            adapter?.items?.indexOfFirst {
                it is ChatMultiItemSelectionSnippetData && it.id == sectionId
            } ?: -1

        (adapter?.getItemAt(index) as? ChatMultiItemSelectionSnippetData)
            ?.itemSelectionSections
            ?.firstOrNull { it.id == stepperId }
            ?.itemSelectionSnippetsData
            ?.firstOrNull { it.snippetId == cardId }
            ?.let {
                if (index != -1) {
                    adapter?.notifyItemChanged(
                        index,
                        ChatMultiItemSelectionSnippetVR.MultiItemSelectionSnippetRebindPayload.UpdateStepperCount(
                            stepperId,
                            cardId,
                            newCount
                        )
                    )
                }
            }
    }

    /**
     * Reports a null action like the close button, but does not dismiss the sheet itself.
     */
    override fun onClear() {
        listener?.onActionSelected(null, parentMessageData, selectedSnippetData)
    }

    companion object {
        /**
         * Exposed to Java as a static field shared by all instances.
         */
        @JvmField
        var instanceCount = 0
    }
}
