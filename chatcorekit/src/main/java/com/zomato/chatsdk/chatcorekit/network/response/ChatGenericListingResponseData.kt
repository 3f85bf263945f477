/*
 * The server's answer on a listing page (support hub): the actions to run, e.g. open a page or a
 * deeplink.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChatGenericListingResponseData(
    @SerializedName("success_action_list")
    val successActionList: List<ChatBaseAction>? = null
) : Serializable
