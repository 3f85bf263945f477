// Stand-in for the outside MQTT library com.zomato.mqtt (not served by any registry): written from this project's callers.
package com.zomato.mqtt

/**
 * Credentials and keep-alive for the broker connection. Callers name the user either userName
 * or userId and the keep-alive either keepAliveTime or keepAlive (seconds); user and
 * keepAliveSeconds give whichever was set.
 */
data class ConnectOptions(
    val userName: String? = null,
    val userId: String? = null,
    val password: String? = null,
    val keepAliveTime: Int? = null,
    val keepAlive: Int? = null
) {
    val user: String?
        get() = userName ?: userId

    val keepAliveSeconds: Int?
        get() = keepAliveTime ?: keepAlive
}
