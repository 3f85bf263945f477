/*
 * A date range picker of a form: its button, the latest allowed start and end (yyyyMMdd), the
 * range picked so far (set on this side) and extra data sent back with the answer. It holds an
 * acceptable answer when both ends are picked and in order.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.button.ButtonData
import java.io.Serializable

data class ChatInputDateRangePickerData(
    @SerializedName("selected_pair")
    var selectedPair: DateRangePair? = null,
    @SerializedName("button_data")
    val buttonData: ButtonData? = null,
    @SerializedName("max_start_date")
    val maxStartDate: String? = null,
    @SerializedName("max_end_date")
    val maxEndDate: String? = null,
    @SerializedName("meta_data")
    val metaData: MutableMap<String, Any?>? = null
) : Serializable, ChatInputFieldData {

    override fun isEmpty(): Boolean = selectedPair?.startDate == null && selectedPair?.endDate == null

    override fun isValid(): Boolean {
        val start = selectedPair?.startDate ?: return false
        val end = selectedPair?.endDate ?: return false
        return start <= end
    }
}
