/*
 * Body of a multimedia, email or bot-flow media message: the message id, its text, an email's
 * subject and (Base64) body, the content type, the uploaded files, the client it is sent as, the
 * replied-to message and, in a builder journey, where in the journey it was written.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MultimediaMessageBody(
    @SerializedName("message_id")
    val messageId: String?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("subject")
    val subject: String?,
    @SerializedName("body")
    val body: String? = null,
    @SerializedName("content_type")
    val contentType: String?,
    @SerializedName("messages_list")
    val messagesList: ArrayList<Any?>,
    @SerializedName("client_id")
    val clientId: Int?,
    @SerializedName("parent")
    val parent: ParentMessageRequest?,
    @SerializedName("selected_dynamic_node_internal_message_id")
    val selectedDynamicNodeInternalMessageId: String? = null,
    @SerializedName("page_id")
    val pageId: String? = null,
    @SerializedName("journey_id")
    val journeyId: String? = null,
    @SerializedName("reply_box_component_id")
    val replyBoxComponentId: String? = null,
    @SerializedName("journey_variable_id")
    val journeyVariableId: String? = null
) : Serializable
