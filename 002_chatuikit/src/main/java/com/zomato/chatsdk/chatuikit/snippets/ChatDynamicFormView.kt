/*
 * Shows a dynamic form as a 12-span grid RecyclerView whose rows are text labels, text inputs,
 * media attachment fields, date range pickers and type-5 radio buttons, each drawn by its own
 * renderer in one UniversalAdapter. Every renderer callback is forwarded, keyed by input id, to
 * the single ChatDynamicFormViewInteraction listener. setupRvAndViewModel must run before setData,
 * because the adapter stays null until then and setData does nothing without it. The host pushes
 * changes back through methods that find an item by id in the adapter's list, change that data
 * object in place and notify its position with a payload, so only the changed part is rebound.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.atoms.ChatDateRangePicker
import com.zomato.chatsdk.chatuikit.atoms.data.ChatDateRangePickerViewData
import com.zomato.chatsdk.chatuikit.atoms.data.ChatFormButtonData
import com.zomato.chatsdk.chatuikit.data.BaseLocalMediaData
import com.zomato.chatsdk.chatuikit.data.ChatDynamicFormViewData
import com.zomato.chatsdk.chatuikit.helpers.ChatFormBottomSheetSpacingProvider
import com.zomato.chatsdk.chatuikit.helpers.getDynamicFormTrackingData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.ChatMediaInputField
import com.zomato.chatsdk.chatuikit.molecules.data.ChatMediaInputFieldData
import com.zomato.chatsdk.chatuikit.rv.data.ChatBaseInput
import com.zomato.chatsdk.chatuikit.rv.data.ChatInputTextViewData
import com.zomato.chatsdk.chatuikit.rv.renderers.ChatDateRangePickerVR
import com.zomato.chatsdk.chatuikit.rv.renderers.ChatInputTextVR
import com.zomato.chatsdk.chatuikit.rv.renderers.ChatMediaInputFieldVR
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatInputTextVH
import com.zomato.ui.atomiclib.data.radiobutton.type5.ZRadioButton5Data
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.snippets.radiobutton.type5.ZRadioButtonSnippetType5
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.rv.helper.SpacingConfigDecoration
import com.zomato.ui.atomiclib.utils.rv.helper.SpanLayoutConfigGridLayoutManager
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.RadioButtonViewRendererType5
import com.zomato.ui.lib.utils.rv.viewrenderer.ZTextViewItemVR

class ChatDynamicFormView @JvmOverloads constructor(
    ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, @StyleRes defStyleRes: Int = 0
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes), DataBindable<ChatDynamicFormViewData> {

    /**
     * Renderers read this field at callback time, so it can be set or swapped after setup; while
     * it is null, events are dropped.
     */
    var interactionListener: ChatDynamicFormViewInteraction? = null
    private var adapter: UniversalAdapter? = null

    /**
     * Every inputId passed here is the id of a ChatBaseInput item in the adapter, the same id that
     * findInputById matches.
     */
    interface ChatDynamicFormViewInteraction {
        fun onInputTextChange(inputId: String, text: String)
        fun openInputTextFocusRemoved(inputId: String)
        fun handleAction(inputId: String, action: Any?)
        fun removeSelectedFile(inputId: String, fileId: String)
        fun onMediaSelected(baseLocalMediaData: BaseLocalMediaData)
        fun onFileRetryButtonClicked(inputId: String, baseLocalMediaData: BaseLocalMediaData)
        fun openDateRangePicker(inputId: String)
        fun updateSelectedRadio5ButtonData(data: ZRadioButton5Data?)
    }

    /**
     * Inflating with this as root attaches the layout to the view. This initializer is above init,
     * so it has already run when init uses recyclerView.
     */
    private val recyclerView =
        inflate(ctx, R.layout.chat_sdk_dynamic_form_view, this)
            .findViewById<RecyclerView>(R.id.recycler_view)

    init {
        orientation = VERTICAL

        recyclerView?.apply {
            // Span sizes come from each item through DataProvider, which reads adapter lazily, so
            // it works although adapter is still null during init.
            val manager = object : SpanLayoutConfigGridLayoutManager(
                this@ChatDynamicFormView.context, 12, VERTICAL,
                object : SpanLayoutConfigGridLayoutManager.DataProvider {
                    override fun getItemAtPosition(position: Int): UniversalRvData? {
                        return this@ChatDynamicFormView.adapter?.getItem(position)
                    }
                }
            ) {
                // Returning false makes the layout manager skip the pre-layout pass used for
                // predictive item animations.
                override fun supportsPredictiveItemAnimations(): Boolean {
                    return false
                }
            }
            // When the RecyclerView leaves the window, its children go back to the recycled view
            // pool instead of staying attached to the layout manager.
            manager.recycleChildrenOnDetach = true
            layoutManager = manager
        }

    }

    override fun setData(data: ChatDynamicFormViewData?) {
        // A null model keeps the current items, and before setupRvAndViewModel the adapter is
        // null, so the call is ignored.
        if (data == null) return
        adapter?.setItems(data.viewList)
    }

    fun setInteraction(interaction: ChatDynamicFormViewInteraction?) {
        this.interactionListener = interaction
    }

    /**
     * Each call builds a new adapter, which drops items set earlier, and adds one more item
     * decoration. lifecycleOwner is passed only to the media renderer.
     */
    fun setupRvAndViewModel(lifecycleOwner: LifecycleOwner?) {
        val textRenderer = ZTextViewItemVR()
        val inputTextRenderer = ChatInputTextVR(
            object : ChatInputTextVH.ChatInputTextVHInteraction {
                override fun onTextChange(inputId: String, text: String) {
                    interactionListener?.onInputTextChange(inputId, text)
                }

                override fun onFocusRemoved(inputId: String) {
                    interactionListener?.openInputTextFocusRemoved(inputId)
                }
            }
        )
        val mediaRenderer = ChatMediaInputFieldVR(
            object : ChatMediaInputField.ChatMediaInputFieldInteraction {
                override fun handleAction(inputId: String, actionData: Any?) {
                    interactionListener?.handleAction(inputId, actionData)
                }

                override fun removeSelectedFile(inputId: String, fileId: String) {
                    interactionListener?.removeSelectedFile(inputId, fileId)
                }

                override fun onMediaItemSelected(data: BaseLocalMediaData) {
                    interactionListener?.onMediaSelected(data)
                }

                override fun onFileRetryButtonClicked(inputId: String, data: BaseLocalMediaData) {
                    interactionListener?.onFileRetryButtonClicked(inputId, data)
                }
            },
            lifecycleOwner
        )
        val datePickerRenderer = ChatDateRangePickerVR(
            object : ChatDateRangePicker.ChatDateRangePickerInteraction {
                override fun openDateRangePicker(inputId: String) {
                    interactionListener?.openDateRangePicker(inputId)
                }
            }
        )
        // Button clicks are ignored, and only selection changes reach the listener.
        val radioButtonType5 = RadioButtonViewRendererType5(object : ZRadioButtonSnippetType5.Interaction{
            override fun onRadioButtonSnippet5ButtonClicked(data: ZRadioButton5Data?) {
                // do nothing
            }

            override fun onRadioButtonSnippet5SelectedChanged(data: ZRadioButton5Data?) {
                interactionListener?.updateSelectedRadio5ButtonData(data)
            }
        })
        adapter = UniversalAdapter(
            mutableListOf(
                textRenderer,
                inputTextRenderer,
                mediaRenderer,
                datePickerRenderer,
                radioButtonType5
            )
        )
        recyclerView?.adapter = adapter
        // The spacing provider gets the page-side spacing and the adapter so it can look up the
        // item at each position. If adapter were null, the decoration would get a null provider.
        recyclerView?.addItemDecoration(
            SpacingConfigDecoration(adapter?.let {
                ChatFormBottomSheetSpacingProvider(
                    ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_page_side),
                    it
                )
            })
        )
    }

    /**
     * Keeps one selection per group: every radio item whose parentId equals parentFormID is set
     * selected only if its id matches the tapped one. For example, with a group g holding a, b and
     * c, tapping b gives a false, b true and c false, with three payload notifies. A null data
     * clears the whole group, and items in other groups are untouched.
     */
    fun handleRadioButton5Tapped(data: ZRadioButton5Data?, parentFormID: String) {
        adapter?.items?.forEachIndexed { index, it ->
            (it as? ZRadioButton5Data)?.let { radioButtonData ->
                if (radioButtonData.parentId == parentFormID) {
                    radioButtonData.isSelected = radioButtonData.id == data?.id
                    adapter?.notifyItemChanged(
                        index,
                        RadioButtonViewRendererType5.UpdateSelectedStatePayload(radioButtonData.isSelected)
                    )
                }
            }
        }
    }

    /**
     * Replaces the field's file list in place and rebinds only the attachments. Nothing happens if
     * the id is missing or belongs to a non-media item.
     */
    fun changeAttachedFiles(inputId: String, files: List<BaseLocalMediaData>) {
        findInputById(inputId)?.let { viewPairToEdit ->
            (viewPairToEdit.second as? ChatMediaInputFieldData)?.let {
                it.mediaFiles = files
                adapter?.notifyItemChanged(
                    viewPairToEdit.first,
                    ChatMediaInputFieldVR.ChatMediaInputFieldVRPayload.AttachmentFileChange
                )
            }
        }
    }

    /**
     * Stores the new button data and rebinds only the date range. Nothing happens if the id is
     * unknown or the item is not a date picker.
     */
    fun changeDateInput(inputId: String, buttonData: ChatFormButtonData) {
        findInputById(inputId)?.let { viewPairToEdit ->
            (viewPairToEdit.second as? ChatDateRangePickerViewData)?.let {
                it.buttonData = buttonData
                adapter?.notifyItemChanged(
                    viewPairToEdit.first,
                    ChatDateRangePickerVR.ChatDateRangePickerVRPayload.SetDateRange
                )
            }
        }
    }

    /**
     * Posting moves the update to the view's message queue, so the notify does not happen during a
     * layout pass that may be running when this is called.
     */
    fun setErrorText(inputId: String, errorText: TextData?) {
        val viewPairToEdit = findInputById(inputId)
        // thisView is this only when the input was found and recyclerView exists; otherwise the
        // post is skipped and nothing changes.
        val thisView = takeIf {viewPairToEdit != null && recyclerView != null}
        thisView?.recyclerView?.post {
            applyErrorText(thisView, viewPairToEdit, errorText)
        }
    }

    /**
     * Null until setupRvAndViewModel has created the adapter; otherwise builds tracking maps from
     * every current item.
     */
    fun getTrackingData(): List<HashMap<String, String>>? {
        return adapter?.let {
            getDynamicFormTrackingData(it.items)
        }
    }

    /**
     * Linear scan returning the position and item of the first ChatBaseInput with a matching id,
     * or null if there is none or there is no adapter.
     */
    private fun findInputById(inputId: String): Pair<Int, ChatBaseInput>? {
        return adapter?.items?.let { items ->
            items.forEachIndexed { index, universalRvData ->
                (universalRvData as? ChatBaseInput)?.let { chatBaseInput ->
                    if (chatBaseInput.id == inputId) {
                        // This return is non-local: it leaves findInputById straight from inside
                        // the inline forEachIndexed lambda.
                        return Pair(index, chatBaseInput)
                    }
                }
            }
            return null
        }
    }

    /**
     * Each type check stores errorText on the matching data type and notifies with that renderer's
     * own error payload, so only the error part is rebound.
     */
    private fun applyErrorText(
        thisView: ChatDynamicFormView,
        viewPairToEdit: Pair<Int, ChatBaseInput>?,
        errorText: TextData?
    ) {
        if (thisView.recyclerView == null) return
        (viewPairToEdit?.second as? ChatInputTextViewData)?.let {
            it.errorText = errorText
            val rv = thisView.recyclerView
            val adapterContext = thisView.adapter
            // For text inputs, the error is still stored, but the notify is skipped while the
            // RecyclerView is computing layout or when there is no adapter, so the new text stays
            // on the data object without a rebind.
            if (rv?.isComputingLayout == true || adapterContext == null) return@let
            adapterContext.notifyItemChanged(
                viewPairToEdit.first,
                ChatInputTextVR.ChatInputTextVRPayload.SetInputErrorText
            )
        }
        (viewPairToEdit?.second as? ChatDateRangePickerViewData)?.let {
            it.errorText = errorText
            thisView.adapter?.notifyItemChanged(
                viewPairToEdit.first,
                ChatDateRangePickerVR.ChatDateRangePickerVRPayload.SetInputErrorText
            )
        }
        (viewPairToEdit?.second as? ChatMediaInputFieldData)?.let {
            it.errorText = errorText
            thisView.adapter?.notifyItemChanged(
                viewPairToEdit.first,
                ChatMediaInputFieldVR.ChatMediaInputFieldVRPayload.SetInputErrorText
            )
        }
    }
}
