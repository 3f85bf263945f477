/*
 * Turns the input fields of chat ticket forms into a flat list of FormResponse entries for
 * submission, and separately reports which attached media files still need uploading.
 * buildFormResponses walks every form and every field in order and picks a response shape from the
 * runtime type of each field's content. Forms without inputFields and fields without an id are
 * skipped. collectPendingFiles walks the same structure but looks only at attachment fields.
 * Neither function modifies the forms, so they can be called in either order.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.request.AttachmentFiles
import com.zomato.chatsdk.chatcorekit.network.request.AttachmentResponse
import com.zomato.chatsdk.chatcorekit.network.request.DateRangeResponse
import com.zomato.chatsdk.chatcorekit.network.request.FormResponse
import com.zomato.chatsdk.chatcorekit.network.request.RadioButtonResponse
import com.zomato.chatsdk.chatcorekit.network.request.TextResponse
import com.zomato.chatsdk.chatcorekit.network.response.BaseChatInputField
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputAttachmentData
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputDateRangePickerData
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputTextData
import com.zomato.chatsdk.chatcorekit.network.response.ChatRadioButton5Data
import com.zomato.chatsdk.chatcorekit.network.response.MediaFileUploadData
import com.zomato.chatsdk.chatcorekit.network.response.TicketFormData
import com.zomato.chatsdk.chatcorekit.network.response.UploadStatus
import com.zomato.chatsdk.chatuikit.helpers.getDateInYYYYMMDD

/**
 * Builds [FormResponse] list from chat form items.
 * Radio buttons of type 5 are included only when default-selected.
 * Stateless.
 */
object ChatFormMapper {

    /**
     * Output order follows form order, then field order within each form; a null items list yields
     * an empty list.
     */
    fun buildFormResponses(items: List<TicketFormData>?): ArrayList<FormResponse> {
        val formResponses = ArrayList<FormResponse>()
        items?.forEach { formData ->
            val fields: List<BaseChatInputField> = formData.inputFields ?: return@forEach
            fields.forEach { field: BaseChatInputField ->
                val id = field.id ?: return@forEach
                // Content of any type not matched by a branch below produces no entry, and every
                // matched branch substitutes an empty mutable map when metaData is null.
                when (val content = field.content) {
                    is ChatInputTextData -> {
                        val value = content.editTextValue.toString()
                        formResponses.add(FormResponse(id, TextResponse(content.metaData ?: mutableMapOf(), value, "text")))
                    }
                    is ChatInputDateRangePickerData -> {
                        // A date range field with nothing selected is left out entirely rather
                        // than sent empty; when a range is selected, both ends are formatted with
                        // getDateInYYYYMMDD.
                        content.selectedPair?.let { range ->
                            val startFormatted = range.startDate?.getDateInYYYYMMDD() ?: return@let
                            val endFormatted = range.endDate?.getDateInYYYYMMDD() ?: return@let
                            formResponses.add(FormResponse(id, DateRangeResponse(content.metaData ?: mutableMapOf(), startFormatted, endFormatted, "date-range")))
                        }
                    }
                    is ChatInputAttachmentData -> {
                        val selectedFiles = content.selectedFiles
                        val cacheKeys = ArrayList<AttachmentFiles>()
                        // Only files that already carry uploadedData contribute; for three
                        // selected files of which two have uploadedData, cacheKeys holds two
                        // entries.
                        selectedFiles?.forEach { file ->
                            file.uploadedData?.let { uploaded ->
                                cacheKeys.add(AttachmentFiles(uploaded.key, uploaded.uploadedParts, uploaded.uploadId, uploaded.contentType, file.metadata))
                            }
                        }
                        // Unlike the date range branch, an attachment field always yields a
                        // response, with an empty file list when nothing is selected or uploaded.
                        formResponses.add(FormResponse(id, AttachmentResponse(content.metaData ?: mutableMapOf(), cacheKeys, "media")))
                    }
                    is ChatRadioButton5Data -> {
                        val radioId = content.id
                        // The response is keyed by the radio content's own id rather than the
                        // field id, and is added only when that id exists and isDefaultSelected is
                        // exactly true; a null value is sent as an empty string.
                        if (radioId != null && content.isDefaultSelected == true) {
                            formResponses.add(FormResponse(radioId, RadioButtonResponse(content.metaData ?: mutableMapOf(), content.value ?: "", "radio_button_type_5")))
                        }
                    }
                }
            }
        }
        return formResponses
    }

    /**
     * Returns files that are not yet completed, and the total file count.
     */
    fun collectPendingFiles(items: List<TicketFormData>?): Pair<List<MediaFileUploadData>, Int> {
        val filesToSync = mutableListOf<MediaFileUploadData>()
        var totalFiles = 0
        // Forms without inputFields and fields of other content types contribute nothing, so a
        // null items list gives an empty list and zero.
        items?.forEach { formData ->
            val fields = formData.inputFields ?: return@forEach
            fields.forEach { field ->
                if (field.content is ChatInputAttachmentData) {
                    val content = field.content as ChatInputAttachmentData
                    val files = content.selectedFiles
                    // The count includes every selected file whatever its status, so it is never
                    // smaller than the returned list; four files with one COMPLETED give three
                    // pending files and a count of four.
                    totalFiles += files?.size ?: 0
                    files?.filter { it.status != UploadStatus.COMPLETED }?.let { filesToSync.addAll(it) }
                }
            }
        }
        return Pair(filesToSync, totalFiles)
    }
}
