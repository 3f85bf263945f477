// Stand-in for the chat/support backend the SDK talks to over HTTP and MQTT (not to be had here): the MQTT side.
// An embedded moquette broker on 127.0.0.1 whose address the pub/sub config gives out. A client logs in with the
// user id as user name and an access token as password, may read its own user topic and the presence topics of
// its conversations, and may write its own presence there. The server publishes events in the shape
// MqttMessageData reads: {"type": "message" | "session" | "typingEvents" | "blueTickMessages" | ..., "data": {...}}.
package com.zomato.chatsdk.stubserver

import com.google.gson.JsonElement
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.broker.security.IAuthenticator
import io.moquette.broker.security.IAuthorizatorPolicy
import io.moquette.broker.subscriptions.Topic
import io.moquette.interception.AbstractInterceptHandler
import io.moquette.interception.messages.InterceptConnectMessage
import io.moquette.interception.messages.InterceptConnectionLostMessage
import io.moquette.interception.messages.InterceptDisconnectMessage
import io.moquette.interception.messages.InterceptPublishMessage
import io.netty.buffer.Unpooled
import io.netty.handler.codec.mqtt.MqttMessageBuilders
import io.netty.handler.codec.mqtt.MqttQoS
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Properties
import java.util.concurrent.Executors

class Broker(private val server: ChatServer) {

    private val mqtt = Server()
    private var started = false

    /** Publishes leave from one thread in order, never under the server's lock (the broker's threads take it). */
    private val outbox = Executors.newSingleThreadExecutor { Thread(it, "chat-server-mqtt-out").apply { isDaemon = true } }

    var port = 0
        private set

    fun start(requestedPort: Int) {
        // Port 0 takes a free one, chosen here: moquette's own answer for it (getPort) writes the map its bind thread
        // fills, and reading it too early can leave it 0 for good.
        port = if (requestedPort != 0) requestedPort else ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
        val properties = Properties().apply {
            setProperty("host", "127.0.0.1")
            setProperty("port", port.toString())
            setProperty("allow_anonymous", "false")
            setProperty("persistence_enabled", "false")
            setProperty("telemetry_enabled", "false")
            setProperty("netty.mqtt.message_size", (1024 * 1024).toString())
        }
        mqtt.startServer(MemoryConfig(properties), listOf(Events()), null, Login(), Access())
        started = true
        // The bind completes after startServer returns.
        val deadline = System.currentTimeMillis() + 30_000
        while (!accepts() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        if (!accepts()) {
            stop()
            error("MQTT broker could not bind 127.0.0.1:$port")
        }
    }

    private fun accepts(): Boolean = try {
        Socket().use { it.connect(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 1000) }
        true
    } catch (e: IOException) {
        false
    }

    fun stop() {
        outbox.shutdownNow()
        if (started) mqtt.stopServer()
        started = false
    }

    /** Every event for a user goes to this topic (PubSubConfigResponse.user_pub_sub). */
    fun userTopic(userId: String) = "chat/users/$userId"

    /** The SDK publishes the user's presence at "<prefix>/<conversation id>" (PubSubConfigResponse.presence). */
    val presencePrefix = "chat/presence"

    /** Where a participant's presence in a conversation is published. */
    fun presenceTopic(conversationId: String, userId: String) = "$presencePrefix/$conversationId/$userId"

    fun publish(topic: String, type: String, data: JsonElement) {
        if (!started) return
        val payload = gson.toJson(obj("type" to type, "data" to data)).toByteArray()
        val message = MqttMessageBuilders.publish()
            .topicName(topic)
            .qos(MqttQoS.AT_LEAST_ONCE)
            .retained(false)
            .payload(Unpooled.copiedBuffer(payload))
            .build()
        outbox.execute { mqtt.internalPublish(message, "chat-server") }
    }

    fun publishToUser(userId: String, type: String, data: JsonElement) = publish(userTopic(userId), type, data)

    private inner class Login : IAuthenticator {
        override fun checkValid(clientId: String?, username: String?, password: ByteArray?): Boolean =
            synchronized(server.lock) { server.auth.isValidMqttLogin(username, password?.let { String(it) }) }
    }

    private inner class Access : IAuthorizatorPolicy {
        override fun canRead(topic: Topic, user: String?, client: String?): Boolean {
            val name = topic.toString()
            if (user == null) return false
            return name == userTopic(user) || ownsPresenceTopic(name, user)
        }

        override fun canWrite(topic: Topic, user: String?, client: String?): Boolean =
            user != null && ownsPresenceTopic(topic.toString(), user)

        private fun ownsPresenceTopic(name: String, user: String): Boolean {
            if (!name.startsWith("$presencePrefix/")) return false
            val conversationId = name.removePrefix("$presencePrefix/").substringBefore('/')
            return synchronized(server.lock) { server.conversations.find(conversationId)?.userId == user }
        }
    }

    /** Keeps the users' online state and the presence they publish. */
    private inner class Events : AbstractInterceptHandler() {
        override fun getID() = "chat-server-events"

        override fun onConnect(msg: InterceptConnectMessage) {
            setOnline(msg.username, true)
        }

        override fun onDisconnect(msg: InterceptDisconnectMessage) {
            setOnline(msg.username, false)
        }

        override fun onConnectionLost(msg: InterceptConnectionLostMessage) {
            setOnline(msg.username, false)
        }

        override fun onPublish(msg: InterceptPublishMessage) {
            val topic = msg.topicName
            if (!topic.startsWith("$presencePrefix/")) return
            val event = try {
                parseJson(msg.payload.toString(Charsets.UTF_8)).asJsonObject
            } catch (e: Exception) {
                return
            }
            val data = event.objOf("data") ?: return
            val conversationId = topic.removePrefix("$presencePrefix/").substringBefore('/')
            synchronized(server.lock) {
                server.conversations.recordPresence(msg.username, conversationId, data.int("status") == 1, data.long("last_seen_time"))
            }
        }

        override fun onSessionLoopError(error: Throwable?) {
            error?.printStackTrace()
        }

        private fun setOnline(userName: String?, online: Boolean) {
            synchronized(server.lock) {
                server.auth.users[userName]?.let {
                    it.online = online
                    it.lastSeen = System.currentTimeMillis()
                }
            }
        }
    }
}
