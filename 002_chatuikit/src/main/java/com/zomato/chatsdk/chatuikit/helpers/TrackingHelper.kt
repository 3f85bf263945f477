/*
 * Builds analytics entries for the questions in dynamic forms. It walks the given recycler items
 * and, for each ChatDynamicFormViewData, walks its viewList and adds one map per input it
 * recognises. Each map holds the input id as question_id and a fixed question_type label. Entries
 * come out in list order, form by form.
 */
package com.zomato.chatsdk.chatuikit.helpers

import com.zomato.chatsdk.chatuikit.atoms.data.ChatDateRangePickerViewData
import com.zomato.chatsdk.chatuikit.data.ChatDynamicFormViewData
import com.zomato.chatsdk.chatuikit.molecules.data.ChatMediaInputFieldData
import com.zomato.chatsdk.chatuikit.rv.data.ChatInputTextViewData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

fun getDynamicFormTrackingData(dynamicFormItems: ArrayList<UniversalRvData>): List<HashMap<String, String>> {
    val dynamicFormTrackingData = ArrayList<HashMap<String, String>>()
    // Items that are not dynamic forms add nothing.
    for (item in dynamicFormItems) {
        if (item is ChatDynamicFormViewData) {
            for (input in item.viewList) {
                // The when has no else branch, so input kinds other than these three add no entry.
                // The three kinds map to "text", "date-range" and "attachment".
                when (input) {
                    is ChatInputTextViewData -> {
                        dynamicFormTrackingData.add(hashMapOf("question_id" to input.id.toString(), "question_type" to "text"))
                    }
                    is ChatDateRangePickerViewData -> {
                        dynamicFormTrackingData.add(hashMapOf("question_id" to input.id.toString(), "question_type" to "date-range"))
                    }
                    is ChatMediaInputFieldData -> {
                        dynamicFormTrackingData.add(hashMapOf("question_id" to input.id.toString(), "question_type" to "attachment"))
                    }
                }
            }
        }
    }
    // An empty list, or a list with no recognised inputs, returns an empty list.
    return dynamicFormTrackingData
}
