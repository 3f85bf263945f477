/*
 * A feedback form to show, and whether to show it.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CSATForm(
    @SerializedName("feedback")
    val feedback: Feedback? = null,
    @SerializedName("should_show_csat")
    val shouldShowCsat: Boolean? = null
) : Serializable
