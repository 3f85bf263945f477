/*
 * Mutable, serializable MQTT username, password and keep-alive time for a connection.
 */
package com.zomato.chatsdk.utils.helpers

import java.io.Serializable

data class MqttAuthData(
    var mqttUserName: String,
    var mqttPassword: String,
    var keepAliveTime: Int
): Serializable
