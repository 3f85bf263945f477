/*
 * Carries the optional payload, conversation id, MQTT credentials and two MQTT topic configs as
 * one Serializable bundle, with every field defaulting to null.
 */
package com.zomato.chatsdk.repositories.data

import com.zomato.chatsdk.utils.helpers.MqttAuthData
import com.zomato.chatsdk.utils.helpers.MqttTopicConfig
import java.io.Serializable

class CallbackActivityInitData(
    var payloadArgs: Serializable? = null,
    var conversationId: String? = null,
    var mqttAuthData: MqttAuthData? = null,
    var userMqttConfig: MqttTopicConfig? = null,
    var conversationMqttConfig: MqttTopicConfig? = null
) : Serializable
