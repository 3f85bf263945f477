/*
 * Holds the one MQTT client every chat screen shares. It is made on first request from the broker
 * address and client id of the pub/sub config (ChatCoreResourceUtils.mqttInitData); the
 * credentials come later with each subscription. A changed config replaces the client, and
 * clearMqttClient disconnects it when the chat is left.
 */
package com.zomato.chatsdk.chatcorekit.mqtt

import android.content.Context
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.mqtt.ZMqttClient

object MqttClientProvider {

    @get:JvmName("getClientProp")
    var client: ZMqttClient? = null
        private set

    /** The broker address and client id the current client was made with. */
    private var clientConfig: Pair<String, String>? = null

    fun getClient(): ZMqttClient? = client

    /**
     * The shared client for the current pub/sub config; the config must have been loaded.
     */
    @Synchronized
    fun getOrCreateClient(activity: Context): ZMqttClient {
        val initData = ChatCoreResourceUtils.mqttInitData
        val serverUri = checkNotNull(initData?.mqttUrl) { "MQTT broker unknown: pub/sub config not loaded" }
        val clientId = checkNotNull(initData?.mqttClientId) { "MQTT client id unknown: pub/sub config not loaded" }
        val config = serverUri to clientId
        val current = client
        if (current != null && clientConfig == config) return current
        current?.disconnect()
        return ZMqttClient(serverUri, clientId).also {
            client = it
            clientConfig = config
        }
    }

    @Synchronized
    fun clearMqttClient() {
        client?.disconnect()
        client = null
        clientConfig = null
    }
}
