/*
 * An action the chat server sends: its type (e.g. "request", "text_message", "dismiss_page") and
 * its content, an object of the class that the type names (RequestActionContent for "request",
 * and so on). It is an ActionItemData whose actionType and actionData are the same two values, so
 * the UI kit and the chat screens dispatch it alike. actionSource tells where it came from.
 * On the wire: {"type": "...", "content": {...}, "action_source": "..."}; the content class for a
 * type is looked up in ChatActionJsonDeserializer.getAction.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import com.zomato.chatsdk.chatcorekit.network.deserializers.ChatActionJsonDeserializer
import com.zomato.ui.atomiclib.data.action.ActionItemData
import java.lang.reflect.Type

@JsonAdapter(ChatBaseAction.Adapter::class)
open class ChatBaseAction(type: String? = null, content: Any? = null) : ActionItemData(type, content) {

    var type: String?
        get() = actionType
        set(value) {
            actionType = value
        }

    var content: Any?
        get() = actionData
        set(value) {
            actionData = value
        }

    var actionSource: String? = null

    override fun toString(): String = "ChatBaseAction(type=$type, content=$content, actionSource=$actionSource)"

    class Adapter : JsonSerializer<ChatBaseAction>, JsonDeserializer<ChatBaseAction> {

        override fun serialize(src: ChatBaseAction, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            JsonObject().apply {
                addProperty(KEY_TYPE, src.type)
                add(KEY_CONTENT, context.serialize(src.content))
                addProperty(KEY_ACTION_SOURCE, src.actionSource)
            }

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ChatBaseAction? {
            if (!json.isJsonObject) return null
            val obj = json.asJsonObject
            val type = obj.member(KEY_TYPE)?.asString
            val content = obj.member(KEY_CONTENT)?.let {
                context.deserialize<Any>(it, type?.let { t -> ChatActionJsonDeserializer.getAction(t) } ?: Any::class.java)
            }
            return ChatBaseAction(type, content).apply {
                actionSource = obj.member(KEY_ACTION_SOURCE)?.asString
            }
        }
    }

    companion object {
        const val KEY_TYPE = "type"
        const val KEY_CONTENT = "content"
        const val KEY_ACTION_SOURCE = "action_source"
    }
}
