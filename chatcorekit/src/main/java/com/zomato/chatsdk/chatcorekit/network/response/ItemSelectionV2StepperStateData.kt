/*
 * The state of an item's stepper (see StepperStates).
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ItemSelectionV2StepperStateData(
    @SerializedName("type")
    val type: StepperStates? = null
) : Serializable {

    enum class StepperStates {
        @SerializedName("disabled")
        disabled
    }
}
