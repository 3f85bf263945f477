/*
 * Content of an action that shows ("visible") or hides the banner that blocks sending messages.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ErrorStateBanner(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("banner")
    val banner: DisableSendMessageBannerData? = null
) : Serializable
