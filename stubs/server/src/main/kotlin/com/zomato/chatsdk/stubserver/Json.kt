// Stand-in for the chat/support backend the SDK talks to over HTTP and MQTT (not to be had here): the JSON
// helpers. The core kit's classes read snake_case keys; the UI kit's (TextData, ColorData, ImageData, ButtonData,
// ActionItemData...) carry no annotations and read their camelCase field names, so the builders below use those.
package com.zomato.chatsdk.stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

/** An object of the given members; null values are left out. */
fun obj(vararg members: Pair<String, Any?>): JsonObject = JsonObject().apply {
    members.forEach { (key, value) -> toJson(value)?.let { add(key, it) } }
}

fun arr(values: Iterable<Any?>): JsonArray = JsonArray().apply { values.forEach { value -> toJson(value)?.let { add(it) } } }

fun arr(vararg values: Any?): JsonArray = arr(values.asList())

fun toJson(value: Any?): JsonElement? = when (value) {
    null -> null
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Iterable<*> -> arr(value)
    is Map<*, *> -> JsonObject().apply { value.forEach { (k, v) -> toJson(v)?.let { add(k.toString(), it) } } }
    else -> gson.toJsonTree(value)
}

fun parseJson(text: String?): JsonElement = if (text.isNullOrBlank()) JsonNull.INSTANCE else JsonParser.parseString(text)

fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

fun JsonObject.int(key: String): Int? = get(key)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toInt()

fun JsonObject.long(key: String): Long? = get(key)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toLong()

fun JsonObject.bool(key: String): Boolean? = get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean

fun JsonObject.objOf(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject

fun JsonObject.arrOf(key: String): JsonArray = get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()

fun JsonArray.objects(): List<JsonObject> = filter { it.isJsonObject }.map { it.asJsonObject }

/** Reads a data file shipped beside the server (src/main/resources). */
fun loadData(name: String): JsonObject {
    val stream = ChatServer::class.java.getResourceAsStream("/$name") ?: error("data file $name missing")
    return stream.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
}

/** Fills {key} placeholders from values; unknown keys stay as they are. */
fun fillTemplate(template: String, values: Map<String, String>): String =
    Regex("\\{([a-z_0-9]+)\\}").replace(template) { match -> values[match.groupValues[1]] ?: match.value }

// The UI kit's shapes.

fun color(name: String, shade: String = "500"): JsonObject = obj("color" to name, "shade" to shade)

fun text(value: String?, color: JsonObject? = null, maxLines: Int? = null): JsonObject =
    obj("text" to value, "color" to color, "maxLines" to maxLines)

fun image(url: String?, width: Int? = null, height: Int? = null): JsonObject = obj("url" to url, "width" to width, "height" to height)

/** An ActionItemData: its type and its payload. */
fun actionItem(type: String, data: Any?): JsonObject = obj("actionType" to type, "actionData" to data)

fun button(label: String, clickAction: JsonObject? = null, type: String? = "solid"): JsonObject =
    obj("text" to label, "type" to type, "clickAction" to clickAction)

// The core kit's shapes.

/** A ChatBaseAction: {"type", "content"}. */
fun chatAction(type: String, content: Any?): JsonObject = obj("type" to type, "content" to content)

/** The ApiCallActionData of an "api_call_on_tap" action. */
fun apiCallData(url: String, payload: Map<String, String> = emptyMap()): JsonObject =
    obj("url" to url, "additionalPayload" to payload)

fun errorBody(message: String): JsonObject = obj("error_object" to obj("product_message" to message))
