/*
 * Body of the call that gets or starts the chat session of an issue.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StartSessionRequest(
    @SerializedName("issue_id")
    val issueId: String?,
    @SerializedName("meta_data")
    val metaData: IssueMetaData?,
    @SerializedName("action_type")
    val supportedActionTypes: SupportedActionTypes?
) : Serializable
