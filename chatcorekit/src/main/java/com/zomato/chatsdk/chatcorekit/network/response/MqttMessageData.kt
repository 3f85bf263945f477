/*
 * An event that arrives over MQTT: its type and its data, an object of the class the type names
 * (see dataTypeFor): a message, a session, a typing event, actions, a read receipt, a callback
 * update, a presence event...
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zomato.ui.atomiclib.data.button.ButtonData
import java.io.Serializable
import java.lang.reflect.Type

@JsonAdapter(MqttMessageData.DataAdapter::class)
data class MqttMessageData(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("data")
    var data: Any? = null
) : Serializable {

    internal class DataAdapter : PolymorphicContentAdapterFactory<MqttMessageData>(MqttMessageData::class.java) {
        override fun resolve(gson: Gson, json: JsonObject, value: MqttMessageData) {
            value.data = gson.parseAs(json.member("data"), dataTypeFor(value.type))
        }
    }

    companion object {
        const val TYPE_MESSAGE = "message"
        const val TYPE_UPDATE_MESSAGE = "updateMessage"
        const val TYPE_SESSION = "session"
        const val TYPE_TYPING_EVENTS = "typingEvents"
        const val TYPE_ACTIONS = "actions"
        const val TYPE_BLUE_TICK_MESSAGES = "blueTickMessages"
        const val TYPE_CUSTOM = "custom"
        const val TYPE_EVENT = "event"
        const val TYPE_CALLBACK_SESSION = "callbackSession"
        const val TYPE_CALLBACK_UNREAD_MESSAGE = "callbackUnreadMessage"
        const val TYPE_CALLBACK_AGAIN_BUTTON = "callbackAgainButton"

        /** The class of an event's data for its type; null (plain JSON values) for other types. */
        fun dataTypeFor(type: String?): Type? = when (type) {
            TYPE_MESSAGE, TYPE_UPDATE_MESSAGE -> MessageBody::class.java
            TYPE_SESSION -> ChatSessionPubSubChannel::class.java
            TYPE_TYPING_EVENTS -> MqttTypingEvent::class.java
            TYPE_ACTIONS -> object : TypeToken<List<ChatBaseAction>>() {}.type
            TYPE_BLUE_TICK_MESSAGES -> BlueTickMessage::class.java
            TYPE_CUSTOM -> ChatCoreResponse::class.java
            TYPE_EVENT -> MqttLastSeenEvent::class.java
            TYPE_CALLBACK_SESSION -> CallbackSession::class.java
            TYPE_CALLBACK_UNREAD_MESSAGE -> UnreadMessageMqttData::class.java
            TYPE_CALLBACK_AGAIN_BUTTON -> ButtonData::class.java
            else -> null
        }
    }
}
