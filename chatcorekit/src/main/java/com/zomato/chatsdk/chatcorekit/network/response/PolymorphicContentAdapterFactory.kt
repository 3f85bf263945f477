/*
 * Gson support for the models whose payload class depends on another value of the same object
 * (a message's content type, an MQTT event's type, a snippet's type): the object is read as usual,
 * then resolve() reads the payload again as the class that value names.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Type

internal abstract class PolymorphicContentAdapterFactory<V : Any>(private val target: Class<V>) : TypeAdapterFactory {

    /** Fills the payload members of [value] from [json], the object it was read from. */
    protected abstract fun resolve(gson: Gson, json: JsonObject, value: V)

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (type.rawType != target) return null
        val delegate = gson.getDelegateAdapter(this, type)
        val treeAdapter = gson.getAdapter(JsonElement::class.java)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) = delegate.write(out, value)

            override fun read(reader: JsonReader): T? {
                val json = treeAdapter.read(reader)
                val value = delegate.fromJsonTree(json)
                if (value != null && json.isJsonObject) resolve(gson, json.asJsonObject, target.cast(value)!!)
                return value
            }
        }
    }
}

/** The member [name] of this object, or null when it is absent or JSON null. */
internal fun JsonObject.member(name: String): JsonElement? = get(name)?.takeUnless { it.isJsonNull }

/** Reads [json] as [type]; with no type known it stays plain JSON values (maps, lists, strings). */
internal fun Gson.parseAs(json: JsonElement?, type: Type?): Any? = when {
    json == null || json.isJsonNull -> null
    else -> fromJson<Any>(json, type ?: Any::class.java)
}
