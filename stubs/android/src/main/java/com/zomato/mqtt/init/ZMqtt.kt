// Stand-in for the outside MQTT library com.zomato.mqtt (not served by any registry): written from this project's callers.
package com.zomato.mqtt.init

/**
 * Library-wide setup: holds the host's communicator, through which every ZMqttClient logs,
 * reports exceptions and traces its connects. Before initializeForLibrary nothing is reported.
 */
object ZMqtt {

    var communicator: ZMqttGlobalCommunicator? = null
        private set

    fun initializeForLibrary(communicator: ZMqttGlobalCommunicator) {
        this.communicator = communicator
    }

    internal fun log(message: String, exception: Throwable? = null) {
        communicator?.zLog(TAG, message, exception)
    }

    internal fun recordException(e: Throwable) {
        communicator?.recordException(e)
    }

    private const val TAG = "ZMqtt"
}
