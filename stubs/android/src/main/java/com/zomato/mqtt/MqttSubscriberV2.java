// Stand-in for the outside MQTT library com.zomato.mqtt (not served by any registry): written from this project's callers.
package com.zomato.mqtt;

/**
 * A subscriber of the newer kind. It adds no member, so an implementer may declare functions of
 * its own with any name without clashing with this type.
 */
public interface MqttSubscriberV2 extends MqttSubscriber {
}
