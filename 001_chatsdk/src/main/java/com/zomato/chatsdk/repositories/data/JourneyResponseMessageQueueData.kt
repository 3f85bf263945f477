/*
 * Carries a queued journey response message, with form snippet data, an API call action, string
 * payload arguments, a ttl and a resend-icon flag, each mapped by Gson to the JSON key shown.
 */
package com.zomato.chatsdk.repositories.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zomato.chatsdk.chatcorekit.network.response.ChatSnippetResponseData
import com.zomato.chatsdk.chatsdk.StringSupplier
import com.zomato.ui.atomiclib.data.action.ApiCallActionData
import java.io.Serializable

/**
 * Only shouldShowResendIcon is a var, so it alone can change after construction, and the data
 * class still counts it in equals.
 */
data class JourneyResponseMessageQueueData(
    @Expose
    @SerializedName("form_data")
    val formData: ChatSnippetResponseData? = null,

    @Expose
    @SerializedName("associatedParentMessageId")
    val associatedParentMessageId: String? = null,

    @Expose
    @SerializedName("api_call_action_data")
    val apiCallActionData: ApiCallActionData? = null,

    @Expose
    @SerializedName("payload")
    val payloadArgs: HashMap<String, String>? = null,

    @Expose
    @SerializedName("ttl")
    val ttl: Long? = null,

    @Expose
    @SerializedName("should_show_resend_icon")
    var shouldShowResendIcon: Boolean? = null,
) : StringSupplier, Serializable {
    override fun getValue(): String? {
        return associatedParentMessageId
    }
}
