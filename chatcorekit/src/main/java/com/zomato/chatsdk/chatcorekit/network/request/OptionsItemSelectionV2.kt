/*
 * One option picked in the item selection screen: the option id, its type and the chosen count.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OptionsItemSelectionV2(
    @SerializedName("data")
    val data: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("content")
    val content: ZiaStepperRequestActionContent?
) : Serializable
