// Stand-in for the outside MQTT library com.zomato.mqtt (not served by any registry): written from this project's callers.
package com.zomato.mqtt

/**
 * One topic (or topic filter) a subscriber wants, with the quality of service to ask for.
 */
data class MqttSubscription(
    val topic: String,
    val qos: Int
)
