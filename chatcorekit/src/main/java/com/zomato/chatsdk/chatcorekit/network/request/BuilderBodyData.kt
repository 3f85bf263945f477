/*
 * Where in a builder (bot-flow) journey a message was written: the dynamic node it answers, the
 * page, journey, reply box component and journey variable, and which flow is active.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BuilderBodyData(
    @SerializedName("selected_dynamic_node_internal_message_id")
    val selectedDynamicNodeInternalMessageId: String? = null,
    @SerializedName("page_id")
    val pageId: String? = null,
    @SerializedName("journey_id")
    val journeyId: String? = null,
    @SerializedName("reply_box_component_id")
    val replyBoxComponentId: String? = null,
    @SerializedName("journey_variable_id")
    val journeyVariableId: String? = null,
    @SerializedName("is_new_bot_flow")
    val isNewBotFlow: Boolean? = null,
    @SerializedName("is_omni_ticketing_flow")
    val isOmniTicketingFlow: Boolean? = null
) : Serializable
