/*
 * Bundles a user id, app client id, flow type and optional conversation id for a webview fallback,
 * stored by Gson under camelCase keys. Every property is private, so outside code reaches the
 * values only through JSON, toString and equality.
 */
package com.zomato.chatsdk.repositories.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WebviewFallbackData(
    @SerializedName("userId")
    @Expose
    private val userId: String,
    @SerializedName("appClientId")
    @Expose
    private val appClientId: String,
    @SerializedName("flowType")
    @Expose
    private val flowType: String,
    @SerializedName("conversationId")
    @Expose
    private val conversationId: String?
) : Serializable {
    override fun toString(): String {
        return "WebviewFallbackData(" +
                "userId=$userId, " +
                "appClientId=$appClientId, " +
                "flowType=$flowType, " +
                "conversationId=$conversationId" +
                ")"
    }

    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = result * 31 + appClientId.hashCode()
        result = result * 31 + flowType.hashCode()
        // conversationId is the only nullable field and adds 0 when absent. The three required
        // strings are always hashed directly.
        result = result * 31 + (conversationId?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebviewFallbackData) return false
        if (userId != other.userId) return false
        if (appClientId != other.appClientId) return false
        if (flowType != other.flowType) return false
        // A null conversationId matches only another null, so an instance without a conversation
        // never equals one that has one.
        if (conversationId != other.conversationId) return false
        return true
    }
}
