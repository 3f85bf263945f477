/*
 * The count a stepper option was set to.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ZiaStepperRequestActionContent(
    @SerializedName("curr_value")
    val currValue: Int
) : Serializable
