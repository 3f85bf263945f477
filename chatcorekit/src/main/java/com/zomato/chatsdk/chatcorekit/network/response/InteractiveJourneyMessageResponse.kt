/*
 * Content of a message that is a step of an interactive journey (a page of snippets to answer).
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class InteractiveJourneyMessageResponse(
    @SerializedName("dynamic_node_content")
    val dynamicNodeContent: DynamicNodeContent? = null
) : Serializable
