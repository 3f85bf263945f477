/*
 * What happened to the screen element a UI breadcrumb is about: its lifecycle steps, or a
 * deeplink received or triggered.
 */
package com.zomato.chatsdk.chatcorekit.tracking

@Suppress("ClassName")
object UI_EVENT_TYPE {
    const val ATTACHED = "attached"
    const val CREATED = "created"
    const val STARTED = "started"
    const val RESUMED = "resumed"
    const val PAUSED = "paused"
    const val STOPPED = "stopped"
    const val DESTROYED = "destroyed"
    const val DETACHED = "detached"
    const val RECEIVED = "received"
    const val TRIGGERED = "triggered"
}
