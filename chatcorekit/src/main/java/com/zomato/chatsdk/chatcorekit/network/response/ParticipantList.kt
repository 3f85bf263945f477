/*
 * The people in a conversation: who they are, their picture, and whether they are online, with the
 * MQTT topic their presence is published on.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ParticipantList(
    @SerializedName("participants")
    val participants: List<Participant>? = null
) : Serializable {

    data class Participant(
        @SerializedName("user_id")
        val userId: String? = null,
        @SerializedName("photo_url")
        val photoUrl: String? = null,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("client_id")
        val clientId: Int? = null,
        @SerializedName("presence")
        val presence: Presence? = null
    ) : Serializable

    data class Presence(
        @SerializedName("current_status")
        val currentStatus: CurrentStatus? = null,
        @SerializedName("presence_pubsub_info")
        val presencePubsubInfo: PubsubInfo? = null
    ) : Serializable

    /** Online (status 1) or not, and when last seen (ms). */
    data class CurrentStatus(
        @SerializedName("status")
        val status: Int? = null,
        @SerializedName("last_seen_time")
        val lastSeenTime: Long? = null
    ) : Serializable
}
