/*
 * The last push token seen, the notification preference and whether both reached the chat server.
 * ChatCoreResourceUtils keeps it across launches.
 */
package com.zomato.chatsdk.chatcorekit.init

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FCMNotificationCache(
    @SerializedName("token")
    val token: String?,
    @SerializedName("notifications_enabled")
    val notificationsEnabled: Boolean,
    @SerializedName("is_synced")
    val isSynced: Boolean
) : Serializable
