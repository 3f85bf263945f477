/*
 * Subscribes the view model's chat window fragment to MQTT topics, using the auth data and
 * collected configs from its init data.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.utils.helpers.MqttHelper

internal fun subscribeMqttTopics(vm: ChatSDKMainActivityVM) {
    MqttHelper.subscribeTopics(
        vm.chatWindowFragment,
        vm.initData?.mqttAuthData,
        vm.initData?.collectMqttConfigs()
    )
}
