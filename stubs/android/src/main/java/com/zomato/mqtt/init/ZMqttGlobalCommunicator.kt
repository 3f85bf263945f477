// Stand-in for the outside MQTT library com.zomato.mqtt (not served by any registry): written from this project's callers.
package com.zomato.mqtt.init

/**
 * What the host gives the MQTT library: exception reporting, logging and performance traces.
 */
interface ZMqttGlobalCommunicator {
    fun recordException(e: Throwable)

    fun zLog(tag: String, message: String?, exception: Throwable?)

    fun stopFirebasePerfTrace(traceType: String, attributes: HashMap<String, String?>?)

    fun startFirebasePerfTrace(traceType: String)
}
