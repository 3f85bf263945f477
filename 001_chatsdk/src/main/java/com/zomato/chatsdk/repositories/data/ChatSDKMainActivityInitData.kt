/*
 * Bundles the payload, conversation and session identifiers, MQTT credentials and six optional
 * MQTT topic configs into one mutable Serializable data class.
 */
package com.zomato.chatsdk.repositories.data

import com.zomato.chatsdk.utils.helpers.MqttAuthData
import com.zomato.chatsdk.utils.helpers.MqttTopicConfig
import java.io.Serializable

data class ChatSDKMainActivityInitData(
    var payloadArgs: Serializable? = null,
    var conversationId: String? = null,
    var sessionId: String? = null,
    var conversationContext: String? = null,
    var mqttAuthData: MqttAuthData? = null,
    var userMqttConfig: MqttTopicConfig? = null,
    var conversationMqttConfig: MqttTopicConfig? = null,
    var conversationUserMqttConfig: MqttTopicConfig? = null,
    var typingMqttConfig: MqttTopicConfig? = null,
    var userChannelMqttConfig: MqttTopicConfig? = null,
    var partnerClientMqttConfig: MqttTopicConfig? = null,
): Serializable {

    /**
     * Returns a new list of only the non-null topic configs in declaration order; with just
     * userMqttConfig and typingMqttConfig set it holds those two, user first.
     */
    fun collectMqttConfigs(): ArrayList<MqttTopicConfig> = ArrayList<MqttTopicConfig>().apply {
        userMqttConfig?.let { add(it) }
        conversationMqttConfig?.let { add(it) }
        conversationUserMqttConfig?.let { add(it) }
        typingMqttConfig?.let { add(it) }
        userChannelMqttConfig?.let { add(it) }
        partnerClientMqttConfig?.let { add(it) }
    }
}
