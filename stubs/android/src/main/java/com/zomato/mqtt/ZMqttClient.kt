// Stand-in for the outside MQTT library com.zomato.mqtt (not served by any registry): written from this project's callers.
package com.zomato.mqtt

import android.os.Handler
import android.os.Looper
import com.zomato.mqtt.init.ZMqtt
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.MqttTopic
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * One connection to the broker at serverUri, shared by many subscribers. Each subscriber states
 * its whole topic list with diffSubscribe; the client subscribes what nobody had yet, drops what
 * nobody wants any more, tells each subscriber which of its topics the broker acknowledged and
 * hands it every message that arrives on them. Callbacks run on the main thread.
 */
class ZMqttClient(
    serverUri: String,
    clientId: String
) {
    private val client = MqttAsyncClient(serverUri, clientId, MemoryPersistence())
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lock = Any()

    /** The topic list each subscriber last asked for. */
    private val wanted = LinkedHashMap<MqttSubscriber, List<MqttSubscription>>()
    /** Topics the broker acknowledged on the current connection. */
    private val brokerTopics = HashSet<String>()
    /** Topics sent to the broker and not yet acknowledged. */
    private val pendingTopics = HashSet<String>()
    /** Topics each subscriber has been told about through onTopicSubscribed. */
    private val confirmed = HashMap<MqttSubscriber, MutableSet<String>>()

    private var connectOptions: ConnectOptions? = null
    private var connecting = false
    private var closed = false

    init {
        client.setCallback(object : MqttCallbackExtended {
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                ZMqtt.log("connected to $serverURI (reconnect=$reconnect)")
                synchronized(lock) {
                    // A clean session starts with no subscriptions at the broker.
                    brokerTopics.clear()
                    pendingTopics.clear()
                }
                syncSubscriptions()
            }

            override fun connectionLost(cause: Throwable?) {
                ZMqtt.log("connection lost", cause)
                val subscribers = synchronized(lock) {
                    brokerTopics.clear()
                    pendingTopics.clear()
                    confirmed.clear()
                    wanted.keys.toList()
                }
                mainHandler.post {
                    subscribers.forEach { if (synchronized(lock) { wanted.containsKey(it) }) it.onConnectionLost() }
                }
            }

            override fun messageArrived(topic: String, message: MqttMessage) {
                deliver(topic, String(message.payload, Charsets.UTF_8))
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) = Unit
        })
    }

    /**
     * Makes mqttSubscriptions the whole topic list of callback, connecting first with
     * connectOptions when there is no connection yet. callback then hears onTopicSubscribed for
     * each of its topics the broker holds.
     */
    fun diffSubscribe(
        mqttSubscriptions: List<MqttSubscription>,
        callback: MqttSubscriber,
        connectOptions: ConnectOptions
    ) {
        synchronized(lock) {
            if (closed) return
            wanted[callback] = ArrayList(mqttSubscriptions)
            // Every request is answered with onTopicSubscribed, also for topics already held.
            confirmed.remove(callback)
            this.connectOptions = connectOptions
        }
        if (client.isConnected) syncSubscriptions() else connect()
    }

    /**
     * Forgets callback; topics that no other subscriber wants are unsubscribed at the broker.
     */
    fun unsubscribe(callback: MqttSubscriber) {
        synchronized(lock) {
            wanted.remove(callback)
            confirmed.remove(callback)
        }
        if (client.isConnected) syncSubscriptions()
    }

    fun isConnected(): Boolean = client.isConnected

    /**
     * True once the broker acknowledged topic and subscriber has been told so.
     */
    fun isTopicSubscribed(subscriber: MqttSubscriber, topic: String): Boolean =
        synchronized(lock) { confirmed[subscriber]?.contains(topic) == true }

    /**
     * Publishes message as UTF-8 text. Returns false, sending nothing, when not connected.
     */
    fun publish(topic: String, message: String, qos: Int = 0, retained: Boolean = false): Boolean {
        if (!client.isConnected) return false
        return try {
            client.publish(topic, message.toByteArray(Charsets.UTF_8), qos, retained)
            true
        } catch (e: MqttException) {
            ZMqtt.recordException(e)
            false
        }
    }

    /**
     * Drops every subscriber and closes the connection; the client cannot be used afterwards.
     */
    fun disconnect() {
        val wasConnecting: Boolean
        synchronized(lock) {
            closed = true
            wanted.clear()
            confirmed.clear()
            wasConnecting = connecting
        }
        // A connect still in flight closes the client when it completes.
        if (wasConnecting) return
        try {
            if (client.isConnected) {
                client.disconnect(null, object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) = close()
                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) = close()
                })
            } else {
                close()
            }
        } catch (e: MqttException) {
            ZMqtt.recordException(e)
            close()
        }
    }

    private fun close() {
        try {
            client.close()
        } catch (e: MqttException) {
            ZMqtt.log("close failed", e)
        }
    }

    private fun connect() {
        val options: ConnectOptions
        synchronized(lock) {
            if (connecting || closed || client.isConnected) return
            options = connectOptions ?: return
            connecting = true
        }
        val mqttOptions = MqttConnectOptions().apply {
            isCleanSession = true
            isAutomaticReconnect = true
            options.user?.let { userName = it }
            options.password?.let { password = it.toCharArray() }
            options.keepAliveSeconds?.let { keepAliveInterval = it }
        }
        val startedAt = System.currentTimeMillis()
        ZMqtt.communicator?.startFirebasePerfTrace(CONNECT_TRACE)
        try {
            client.connect(mqttOptions, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    ZMqtt.communicator?.stopFirebasePerfTrace(
                        CONNECT_TRACE,
                        hashMapOf<String, String?>("status" to "success", "time_ms" to (System.currentTimeMillis() - startedAt).toString())
                    )
                    val closeNow = synchronized(lock) {
                        connecting = false
                        closed
                    }
                    if (closeNow) disconnect()
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    ZMqtt.communicator?.stopFirebasePerfTrace(
                        CONNECT_TRACE,
                        hashMapOf<String, String?>("status" to "failure", "error" to exception?.message)
                    )
                    ZMqtt.log("connect failed", exception)
                    exception?.let { ZMqtt.recordException(it) }
                    val closeNow = synchronized(lock) {
                        connecting = false
                        closed
                    }
                    if (closeNow) close()
                }
            })
        } catch (e: MqttException) {
            synchronized(lock) { connecting = false }
            ZMqtt.recordException(e)
        }
    }

    /**
     * Brings the broker's subscriptions in line with the union of all subscribers' lists.
     */
    private fun syncSubscriptions() {
        val toUnsubscribe: List<String>
        val toSubscribe: Map<String, Int>
        synchronized(lock) {
            if (closed) return
            val needed = LinkedHashMap<String, Int>()
            wanted.values.flatten().forEach { needed[it.topic] = maxOf(it.qos, needed[it.topic] ?: 0) }
            toUnsubscribe = brokerTopics.filter { it !in needed }
            brokerTopics.removeAll(toUnsubscribe.toSet())
            toSubscribe = needed.filterKeys { it !in brokerTopics && it !in pendingTopics }
            pendingTopics.addAll(toSubscribe.keys)
        }
        try {
            if (toUnsubscribe.isNotEmpty()) client.unsubscribe(toUnsubscribe.toTypedArray())
            if (toSubscribe.isNotEmpty()) {
                val topics = toSubscribe.keys.toTypedArray()
                client.subscribe(topics, toSubscribe.values.toIntArray(), null, object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        val granted = asyncActionToken?.grantedQos
                        synchronized(lock) {
                            topics.forEachIndexed { index, topic ->
                                pendingTopics.remove(topic)
                                // 0x80 in a SUBACK means the broker refused that topic.
                                if (granted == null || granted.getOrElse(index) { 0 } != 0x80) {
                                    brokerTopics.add(topic)
                                } else {
                                    ZMqtt.log("subscription refused: $topic")
                                }
                            }
                        }
                        notifySubscribed()
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        synchronized(lock) { pendingTopics.removeAll(topics.toSet()) }
                        ZMqtt.log("subscribe failed", exception)
                        exception?.let { ZMqtt.recordException(it) }
                    }
                })
            }
        } catch (e: MqttException) {
            synchronized(lock) { pendingTopics.removeAll(toSubscribe.keys) }
            ZMqtt.recordException(e)
        }
        notifySubscribed()
    }

    /**
     * Tells every subscriber which of its topics became subscribed since it was last told.
     */
    private fun notifySubscribed() {
        val news = LinkedHashMap<MqttSubscriber, Array<String>>()
        synchronized(lock) {
            wanted.forEach { (subscriber, subscriptions) ->
                val topics = subscriptions.map { it.topic }.toSet()
                val told = confirmed.getOrPut(subscriber) { HashSet() }
                told.retainAll(topics)
                val fresh = topics.filter { it in brokerTopics && it !in told }
                if (fresh.isNotEmpty()) {
                    told.addAll(fresh)
                    news[subscriber] = fresh.toTypedArray()
                }
            }
        }
        if (news.isEmpty()) return
        mainHandler.post {
            news.forEach { (subscriber, topics) ->
                if (synchronized(lock) { wanted.containsKey(subscriber) }) subscriber.onTopicSubscribed(topics)
            }
        }
    }

    private fun deliver(topic: String, payload: String) {
        val receivers = synchronized(lock) {
            wanted.mapNotNull { (subscriber, subscriptions) ->
                subscriptions.firstOrNull { it.topic == topic || MqttTopic.isMatched(it.topic, topic) }?.let { subscriber to it.topic }
            }
        }
        if (receivers.isEmpty()) return
        mainHandler.post {
            receivers.forEach { (subscriber, room) ->
                if (!synchronized(lock) { wanted.containsKey(subscriber) }) return@forEach
                if (subscriber is MqttSubscriberV2) {
                    subscriber.onMessageReceivedWithTopic(topic, payload, room)
                } else {
                    subscriber.onMessageReceived(topic, payload)
                }
            }
        }
    }

    private companion object {
        const val CONNECT_TRACE = "mqtt_connect"
    }
}
