/*
 * Content of a stepper's action: its start, bounds and step, the value it stands at now (changed
 * on this side as the user steps), the text shown when the maximum is passed, and its state
 * ("disabled").
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StepperActionContent(
    @SerializedName("curr_value")
    var currValue: Int = 0,
    @SerializedName("init_value")
    val initValue: Int? = null,
    @SerializedName("min_value")
    val minValue: Int? = null,
    @SerializedName("max_value")
    val maxValue: Int? = null,
    @SerializedName("interval")
    val interval: Int? = null,
    @SerializedName("max_quantity_breach")
    val maxQuantityBreach: String? = null,
    @SerializedName("state")
    val state: StepperState? = null
) : Serializable {

    data class StepperState(
        @SerializedName("type")
        val type: String? = null
    ) : Serializable
}
