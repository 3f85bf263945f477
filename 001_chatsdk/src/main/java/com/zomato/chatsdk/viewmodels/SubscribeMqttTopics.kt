/*
 * Subscribes the view model's chat window fragment to MQTT topics, using the auth data and
 * collected configs from its init data.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.utils.helpers.subscribeTopics

internal fun subscribeMqttTopics(vm: ChatSDKMainActivityVM) {
    subscribeTopics(
        vm.subscriber,
        vm.initData?.mqttAuthData,
        vm.initData?.collectMqttConfigs()
    )
}
