/*
 * How to reach the MQTT broker: the client's credentials, keep-alive (s) and id, the broker's
 * address, the prefix of presence topics and the user's own topic.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PubSubConfigResponse(
    @SerializedName("config")
    val config: PubSubConfig? = null,
    @SerializedName("presence")
    val presence: String? = null,
    @SerializedName("user_pub_sub")
    val userPubSub: PubsubInfo? = null
) : Serializable {

    data class PubSubConfig(
        @SerializedName("client")
        val client: Client? = null,
        @SerializedName("broker")
        val broker: Broker? = null
    ) : Serializable

    data class Client(
        @SerializedName("username")
        val username: String? = null,
        @SerializedName("password")
        val password: String? = null,
        @SerializedName("keep_alive_time")
        val keepAliveTime: Int? = null,
        @SerializedName("client_id")
        val clientID: String? = null
    ) : Serializable

    data class Broker(
        @SerializedName("url")
        val url: String? = null
    ) : Serializable
}
