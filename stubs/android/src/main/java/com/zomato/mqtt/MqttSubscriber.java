// Stand-in for the outside MQTT library com.zomato.mqtt (not served by any registry): written from this project's callers.
package com.zomato.mqtt;

/**
 * Receives what a ZMqttClient delivers for the topics this subscriber asked for. Declared in Java
 * so implementers may override onTopicSubscribed with either Array<String> or Array<out String>.
 * Callbacks arrive on the main thread.
 */
public interface MqttSubscriber {

    /**
     * A PUBLISH on one of this subscriber's topics; message is the payload as UTF-8 text.
     */
    void onMessageReceived(String topic, String message);

    /**
     * The broker acknowledged these topics for this subscriber.
     */
    default void onTopicSubscribed(String[] topic) {
    }

    /**
     * The app came back to the foreground after backgroundTime milliseconds.
     */
    default void onBackgroundToForeground(long backgroundTime) {
    }

    /**
     * The connection to the broker was lost; the client keeps trying to reconnect by itself.
     */
    default void onConnectionLost() {
    }
}
