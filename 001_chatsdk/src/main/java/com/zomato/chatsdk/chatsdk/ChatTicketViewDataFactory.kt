/*
 * Converts ticket-form and popup settings from network responses into view data for the chat UI.
 * buildDynamicForm walks each form in order and adds an optional header, then one view item per
 * recognised input field, all into one flat list. Attachment and date-range fields use
 * buildFormButton, which maps ButtonData and an optional action into ChatFormButtonData.
 * buildDateRangeButton makes the same button type, with its text replaced by the selected dates.
 * buildRaiseTicketPopup picks the progress or the error popup config and falls back, field by
 * field, to built-in colours and string resources wherever that config leaves a value null.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputAttachmentData
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputDateRangePickerData
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputTextData
import com.zomato.chatsdk.chatcorekit.network.response.ChatRadioButton5Data
import com.zomato.chatsdk.chatcorekit.network.response.SubmitPopupConfig
import com.zomato.chatsdk.chatcorekit.network.response.TicketFormData
import com.zomato.chatsdk.chatuikit.atoms.data.ChatDateRangePickerViewData
import com.zomato.chatsdk.chatuikit.atoms.data.ChatFormButtonData
import com.zomato.chatsdk.chatuikit.data.ChatDynamicFormViewData
import com.zomato.chatsdk.chatuikit.data.ChatSDKDialogViewData
import com.zomato.chatsdk.chatuikit.helpers.getDateInDDMMYYYY
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentMethod
import com.zomato.chatsdk.chatuikit.molecules.data.ChatMediaInputFieldData
import com.zomato.chatsdk.chatuikit.molecules.data.FileUploadProgressViewData
import com.zomato.chatsdk.chatuikit.rv.data.ChatInputTextViewData
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.data.radiobutton.type5.BaseRadioButton5Data
import com.zomato.ui.atomiclib.data.radiobutton.type5.ZRadioButton5Data
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.lib.data.ztextview.ZTextViewItemData
import com.zomato.ui.lib.data.ztextview.ZTextViewItemRendererData

object ChatTicketViewDataFactory {

    @JvmStatic
    fun buildDynamicForm(formList: List<TicketFormData>): ChatDynamicFormViewData {

        // One flat list shared by all forms, with nothing marking where one form ends; items
        // follow the order of formList, and an empty formList yields an empty form.
        val items = arrayListOf<UniversalRvData>()

        for (form in formList){
            val data = form.headerText
            val inputFields = form.inputFields
            val formId = form.formId
            // Per-form buffer, added to items only after this form's header and all its fields are
            // built.
            val list = arrayListOf<UniversalRvData>()

            // A form without headerText adds only its fields, with no placeholder header.
            if (data != null) {
                list.add(
                        ZTextViewItemRendererData(
                            ZTextViewItemData(
                                ZTextData.create(25, data),
                                layoutConfigData = LayoutConfigData(marginEnd = R.dimen.sushi_spacing_base)
                            )
                        )
                )
            }

            if (inputFields != null) {
                for (inputField in inputFields) {
                    // Content matching none of these four types is skipped silently, so a form can
                    // produce fewer view items than it has input fields.
                    when (val content = inputField.content) {
                        is ChatInputTextData -> {
                            list.add(
                                ChatInputTextViewData(
                                    id = inputField.id,
                                    title = inputField.title,
                                    hint = content.hint,
                                    inputType = content.inputType,
                                    isDisabled = content.isDisabled,
                                    valueText = content.valueText ?: TextData(null),
                                    minLines = content.minLines,
                                    maxLines = content.maxLines,
                                    helpText = inputField.helpText
                                )
                            )
                        }
                        is ChatInputAttachmentData -> {
                            // Only buttons with both a ButtonData and non-null text become
                            // attachment options; the rest are dropped, and the media field is
                            // still added even if this list ends up empty.
                            val attachmentButtons = ArrayList<AttachmentMethod>()
                            if (content.attachmentButtons != null) {
                                for (attachmentButton in content.attachmentButtons!!) {
                                    if (attachmentButton.button != null && attachmentButton.button!!.text != null) {
                                        attachmentButtons.add(
                                            AttachmentMethod(
                                                buildFormButton(attachmentButton.button, attachmentButton.buttonAction)
                                            )
                                        )
                                    }
                                }
                            }
                            list.add(
                                ChatMediaInputFieldData(
                                    id = inputField.id,
                                    inputTitle = inputField.title,
                                    attachmentMethods = attachmentButtons
                                )
                            )
                        }
                        is ChatInputDateRangePickerData -> {
                            list.add(
                                ChatDateRangePickerViewData(
                                    id = inputField.id,
                                    title = inputField.title,
                                    button = buildFormButton(content.buttonData, null)
                                )
                            )
                        }
                        is ChatRadioButton5Data -> {
                            // Writes the field id and the owning form's id into the incoming
                            // content object itself before converting it, so this call changes the
                            // caller's TicketFormData.
                            content.id = inputField.id
                            content.parentId = formId
                            list.add(
                                ZRadioButton5Data.create(content as BaseRadioButton5Data)
                            )
                        }
                    }
                }
            }
            items.addAll(list)
        }

        return ChatDynamicFormViewData(items)

    }

    @JvmStatic
    fun buildDateRangeButton(data: ChatInputDateRangePickerData?): ChatFormButtonData {
        // Every value is read through null-safe calls, so a null data gives a button with all-null
        // styling.
        val buttonData = data?.buttonData
        return ChatFormButtonData(
            buttonData?.prefixIcon,
            String.format(
                "%s - %s",
                data?.selectedPair?.let { it.startDate?.getDateInDDMMYYYY() },
                data?.selectedPair?.let { it.endDate?.getDateInDDMMYYYY() }),
            buttonData?.color,
            buttonData?.font,
            buttonData?.suffixIcon,
            buttonData?.bgColor,
            buttonData?.borderColor
        )
    }

    @JvmStatic
    fun buildFormButton(data: ButtonData?, action: ChatBaseAction?): ChatFormButtonData {
        // Copies styling fields one-to-one from ButtonData; with a null data they are all null,
        // while action is still passed through unchanged.
        return ChatFormButtonData(
            data?.prefixIcon,
            data?.text,
            data?.color,
            data?.font,
            data?.suffixIcon,
            data?.bgColor,
            data?.borderColor,
            action
        )
    }

    @JvmStatic
    fun buildRaiseTicketPopup(
        isProgress: Boolean,
        config: SubmitPopupConfig?
    ): ChatSDKDialogViewData {
        // isProgress chooses between the in-progress and the failed-submission config; a null
        // config makes every field below use its default.
        val submitButtonConfig =
            if (isProgress)
                config?.raiseTicketProgressPopupConfig
            else config?.raiseTicketErrorPopupConfig

        return ChatSDKDialogViewData(
            fileUploadProgressViewData = FileUploadProgressViewData(
                icon = submitButtonConfig?.icon ?: IconData(
                    code = "E846",
                    color = if (!isProgress) ColorData("red", "600") 
                                        else ColorData("green", "500"),
                    bgColor = if (!isProgress) ColorData("red", "100") 
                                        else ColorData("green", "100")
                ),
                title = submitButtonConfig?.title ?: if (isProgress) TextData(
                    (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())?.resources?.getString(R.string.chat_raising_ticket) ?: ""
                ) else TextData(
                    (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())?.resources?.getString(R.string.chat_failed_raising_ticket) ?: ""
                ),
                subtitle =  submitButtonConfig?.subTitle ?: if (isProgress) TextData(
                    (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())?.resources?.getString(R.string.chat_please_wait) ?: ""
                )
                    else TextData(
                    (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())?.resources?.getString(R.string.chat_please_try_again) ?: ""
                ),
                0,
                0,
                intermediate = isProgress,
                trackColorData = submitButtonConfig?.trackColor ?: if (!isProgress) ColorData("red", "100") 
                    else ColorData("grey", "300"), 

                indicatorColorData = submitButtonConfig?.indicatorColor ?: if (!isProgress) ColorData("red", "600") 
                    else ColorData("green", "500"), 
            ),

            positiveAction = if (!isProgress) { submitButtonConfig?.positiveButton ?: ButtonData().apply {
                // This retry default applies only to the error popup; in progress mode
                // positiveButton is null whatever the config contains.
                text = (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())?.resources?.getString(R.string.chat_sdk_retry_small) ?: ""
                type = "solid"
                size = "large"
                bgColor = ColorData("green", "500")
                } 
            } else null,

            neutralAction = submitButtonConfig?.neutralButton ?: ButtonData().apply {
                // The neutral button appears in both modes and defaults to a text-style cancel
                // button.
                text = (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())?.resources?.getString(R.string.chat_cancel) ?: ""
                type = "text"
                size = "large"
                color = ColorData("green", "500")
             },
            isBlocking = false
        )
    }

}
