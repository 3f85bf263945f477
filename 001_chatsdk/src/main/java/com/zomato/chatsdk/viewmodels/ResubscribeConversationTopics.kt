/*
 * Re-subscribes the user and conversation MQTT topics with the stored auth data, building the
 * topic list the same way as the startup flow.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.utils.helpers.MqttTopicConfig
import com.zomato.chatsdk.utils.helpers.subscribeTopics

internal fun CallbackActivityVM.resubscribeConversationTopics() {
    subscribeTopics(
        activity,
        initData.mqttAuthData,
        ArrayList<MqttTopicConfig>().apply {
            initData.userMqttConfig?.let { add(it) }
            initData.conversationMqttConfig?.let { add(it) }
        }
    )
}
