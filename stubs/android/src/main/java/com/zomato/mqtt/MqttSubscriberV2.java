// Stand-in for the outside MQTT library com.zomato.mqtt (not served by any registry): written from this project's callers.
package com.zomato.mqtt;

/**
 * A subscriber of the newer kind: the client hands it each message together with the room it
 * belongs to, the topic the subscriber asked for, instead of onMessageReceived.
 */
public interface MqttSubscriberV2 extends MqttSubscriber {

    /**
     * A PUBLISH on one of this subscriber's topics; roomId is the subscribed topic it matched.
     */
    void onMessageReceivedWithTopic(String topic, String message, String roomId);
}
