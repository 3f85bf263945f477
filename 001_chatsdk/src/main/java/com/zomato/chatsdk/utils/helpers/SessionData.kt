/*
 * Holds one chat session's MQTT auth data, its conversation ID and four MQTT topic configs, and is
 * Serializable. Every property is read-only, nullable and starts as null. The hand-written
 * toString, hashCode and equals all cover the same six properties, so sessions with equal fields
 * compare equal and hash alike.
 */
package com.zomato.chatsdk.utils.helpers

import java.io.Serializable

class SessionData : Serializable {
    val mqttAuthData: MqttAuthData? = null
    val conversationID: String? = null
    val conversationMqttConfig: MqttTopicConfig? = null
    val conversationUserMqttConfig: MqttTopicConfig? = null
    val userMqttConfig: MqttTopicConfig? = null
    val typingMqttConfig: MqttTopicConfig? = null

    override fun toString(): String {
        return "SessionData(" +
                "mqttAuthData=$mqttAuthData, " +
                "conversationID=$conversationID, " +
                "conversationMqttConfig=$conversationMqttConfig, " +
                "conversationUserMqttConfig=$conversationUserMqttConfig, " +
                "userMqttConfig=$userMqttConfig, " +
                "typingMqttConfig=$typingMqttConfig)"
    }

    override fun hashCode(): Int {
        // A null property counts as 0 and each step multiplies by 31, so a session with every
        // property null hashes to 0.
        var result = mqttAuthData?.hashCode() ?: 0
        result = 31 * result + (conversationID?.hashCode() ?: 0)
        result = 31 * result + (conversationMqttConfig?.hashCode() ?: 0)
        result = 31 * result + (conversationUserMqttConfig?.hashCode() ?: 0)
        result = 31 * result + (userMqttConfig?.hashCode() ?: 0)
        result = 31 * result + (typingMqttConfig?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Each property is compared with ==, which treats two nulls as equal; MqttTopicConfig
        // compares by topic and qos.
        if (other !is SessionData) return false
        if (mqttAuthData != other.mqttAuthData) return false
        if (conversationID != other.conversationID) return false
        if (conversationMqttConfig != other.conversationMqttConfig) return false
        if (conversationUserMqttConfig != other.conversationUserMqttConfig) return false
        if (userMqttConfig != other.userMqttConfig) return false
        if (typingMqttConfig != other.typingMqttConfig) return false
        return true
    }

}
