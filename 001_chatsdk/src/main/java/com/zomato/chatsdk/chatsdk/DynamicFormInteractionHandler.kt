/*
 * Routes events from a dynamic form view back to its owning fragment. Text edits, focus loss, file
 * removal and upload retries go to the view model's form helper, so they do nothing while the view
 * model or helper is null; actions and picked media go straight to fragment methods. Date range
 * picking opens a picker on the fragment's child fragment manager, and on change it rebuilds the
 * date button and tells the fragment. Radio taps first rewrite the default-selected flags in the
 * upload manager's stored ticket forms, then ask the form view to redraw.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputDateRangePickerData
import com.zomato.chatsdk.chatcorekit.network.response.ChatRadioButton5Data
import com.zomato.chatsdk.chatuikit.data.BaseLocalMediaData
import com.zomato.chatsdk.chatuikit.snippets.ChatDynamicFormView
import com.zomato.chatsdk.utils.helpers.showTimePicker
import com.zomato.chatsdk.viewmodels.ChatDynamicFormHelperImpl
import com.zomato.ui.atomiclib.data.radiobutton.type5.ZRadioButton5Data

internal class DynamicFormInteractionHandler(private val dynamicFormFragment: ChatDynamicFormFragment) :
    ChatDynamicFormView.ChatDynamicFormViewInteraction {

    override fun onInputTextChange(
        inputId: String,
        text: String,
    ) {
        dynamicFormFragment.viewModel?.formHelper?.setTextInputValue(inputId, text)
    }

    override fun openInputTextFocusRemoved(inputId: String) {
        dynamicFormFragment.viewModel?.formHelper?.onInputTouched(inputId)
    }

    override fun handleAction(
        inputId: String,
        actionData: Any?,
    ) {
        // The input id is stored on the fragment before dispatching; when actionData is not a
        // ChatBaseAction, the safe cast passes null to onActionReceived.
        dynamicFormFragment.chatId = inputId
        val chatAction = actionData as? ChatBaseAction
        dynamicFormFragment.onActionReceived(chatAction)
    }

    override fun removeSelectedFile(inputId: String, fileId: String) {
        dynamicFormFragment.viewModel?.formHelper?.removeFile(inputId, fileId)
    }

    override fun onMediaSelected(baseLocalMediaData: BaseLocalMediaData) {
        dynamicFormFragment.onLocalMediaClicked(baseLocalMediaData)
    }

    override fun onFileRetryButtonClicked(inputId: String, baseLocalMediaData: BaseLocalMediaData) {
        dynamicFormFragment.viewModel?.formHelper?.retryUpload(inputId, baseLocalMediaData.fileId)
    }

    override fun openDateRangePicker(inputId: String) {
        val field = dynamicFormFragment.viewModel?.formHelper?.findInputField(inputId)
        // The field is null when no input matches, and currentData is null when the field's
        // content is not date range data.
        val currentData = field?.content as? ChatInputDateRangePickerData
        dynamicFormFragment.childFragmentManager.showTimePicker(
            field,
            currentData,
        ) {
            // The callback ignores the picker's arguments and passes the currentData captured when
            // the picker was opened.
            onDateRangeChanged(dynamicFormFragment, inputId, currentData)
        }
    }

    override fun updateSelectedRadio5ButtonData(data: ZRadioButton5Data?) {
        selectRadio5(dynamicFormFragment.viewModel?.formHelper, dynamicFormFragment.formView, data)
    }

    companion object {
        /**
         * Shared with the new-ticket screen, whose form keeps its radios in the same kind of
         * helper.
         */
        fun selectRadio5(formHelper: ChatDynamicFormHelperImpl?, formView: ChatDynamicFormView?, data: ZRadioButton5Data?) {
            data ?: return
            // A tap without data or an id ends here, and so does a target that is not
            // ChatRadioButton5Data or lacks an id or parent id.
            val id = data.id ?: return
            val radioButton = formHelper?.findInputField(id)?.content as? ChatRadioButton5Data
            val targetId = radioButton?.id ?: return
            val targetParentId = radioButton.parentId ?: return
            // Within the parent form, only the tapped radio button stays default-selected
            formHelper?.let { helper ->
                (helper.repo as ChatUploadManager)
                    .ticketForms?.firstOrNull { it.formId == targetParentId }
                    ?.inputFields?.forEach { inputField ->
                        (inputField.content as? ChatRadioButton5Data)?.let {
                            // For example, with buttons a, b and c in the parent form and b
                            // tapped, only b ends with defaultSelected true.
                            it.defaultSelected = it.id == targetId
                        }
                    }
            }
            // The view is redrawn only after the stored flags are updated.
            formView?.handleRadioButton5Tapped(data, targetParentId)
        }
    }

    private fun onDateRangeChanged(fragment: ChatDynamicFormFragment, inputId: String, data: ChatInputDateRangePickerData?) {
        fragment.formView?.changeDateInput(
            inputId = inputId,
            buttonData = ChatTicketViewDataFactory.buildDateRangeButton(data),
        )
        fragment.onInputFieldChanged(inputId)
    }
}
