/*
 * Identifies who is sending a message by an optional numeric client id and an owner name, stored
 * in JSON as client_id and owner_name. Both default to null, so an empty instance is valid and
 * hashes to 0.
 */
package com.zomato.chatsdk.repositories.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SendingMessageClientData(
    @SerializedName("client_id")
    @Expose
    val clientId: Int? = null,

    @SerializedName("owner_name")
    @Expose
    val ownerName: String? = null
) : Serializable {
    override fun toString(): String {
        return "SendingMessageClientData(" +
                "clientId=$clientId, " +
                "ownerName=$ownerName" +
                ")"
    }

    override fun hashCode(): Int {
        // For example, clientId 5 with a null ownerName gives 5*31+0 = 155.
        var result = clientId?.hashCode() ?: 0
        result = result * 31 + (ownerName?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SendingMessageClientData) return false
        if (clientId != other.clientId) return false
        if (ownerName != other.ownerName) return false
        return true
    }
}
