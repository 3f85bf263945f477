/*
 * The push token and whether the user allows notifications, as handed to the FCM token sync.
 */
package com.zomato.chatsdk.chatcorekit.init

import java.io.Serializable

data class ChatSdkNotificationsData(
    val token: String?,
    val notificationEnabled: Boolean?
) : Serializable
