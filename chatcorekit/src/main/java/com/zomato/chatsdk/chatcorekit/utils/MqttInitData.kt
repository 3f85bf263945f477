/*
 * How to reach the MQTT broker, from the pub/sub config: the client id to connect with, the
 * broker's address and the prefix of the user's presence topics.
 */
package com.zomato.chatsdk.chatcorekit.utils

data class MqttInitData(
    val mqttClientId: String?,
    val mqttUrl: String?,
    val userTopicPrefix: String?
)
