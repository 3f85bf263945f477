// Stand-in for the chat/support backend the SDK talks to over HTTP and MQTT (not to be had here): configuration.
// The app config and the deferred app config (app-config.json), the pub/sub config that names this server's
// broker, the user's topic and the presence prefix, the support hub listing (support-hub.json, with the user's own
// conversations added) and its taps, and the item selection pages (item-selection.json, with the counts the
// conversation already picked).
package com.zomato.chatsdk.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.URI
import java.security.MessageDigest

class Config(private val server: ChatServer) : Endpoints {

    private val appConfig = loadData("app-config.json")
    private val supportHub = loadData("support-hub.json")
    private val itemPages = loadData("item-selection.json").objOf("pages")!!
    /** The support line the chat header offers: phone, email and the app link that raises a ticket. */
    val contacts: JsonObject = appConfig.objOf("support_contacts")!!

    override fun routes(server: ChatServer) {
        server.route("GET", "app-config") { Reply.json(obj("app_configs" to appConfig.objOf("app_configs"))) }
        // Addresses in the deferred config ({base}) go back the way the request came.
        server.route("GET", "app-config/deferred") { call ->
            Reply.json(obj("config" to parseJson(fillTemplate(gson.toJson(appConfig.objOf("deferred")), mapOf("base" to call.base)))))
        }
        server.route("GET", "pubsub/config") { pubSubConfig(it) }
        server.route("GET", "support-hub") { call ->
            val pageId = call.query["page_id"]?.takeIf { supportHub.objOf("pages")!!.has(it) } ?: supportHub.str("start")!!
            Reply.json(obj("success_action_list" to arr(pageAction(call, pageId))))
        }
        server.route("POST", "support-hub/tap") { supportHubTap(it) }
        server.route("GET", "page/fetch") { itemSelectionPage(it) }
    }

    /**
     * The broker at the host name the request came to and this server's MQTT port; the access token of the call
     * is the password, and the client id follows the token so that a refreshed token makes a new connection.
     */
    private fun pubSubConfig(call: Call): Reply {
        val token = call.header("Authorization")!!.removePrefix("Bearer").trim()
        val host = URI(call.base).host
        val digest = MessageDigest.getInstance("SHA-256").digest(token.toByteArray()).take(4).joinToString("") { "%02x".format(it) }
        return Reply.json(
            obj(
                "config" to obj(
                    "client" to obj(
                        "username" to call.user.id,
                        "password" to token,
                        "keep_alive_time" to appConfig.int("mqtt_keep_alive_seconds"),
                        "client_id" to "chat-${call.user.id}-$digest"
                    ),
                    "broker" to obj("url" to "tcp://$host:${server.mqttPort}")
                ),
                "presence" to server.broker.presencePrefix,
                "user_pub_sub" to obj("topic" to server.broker.userTopic(call.user.id), "qos" to 1)
            )
        )
    }

    // Support hub.

    /** A "goto" action that shows one page of support-hub.json; the home page also lists the user's chats. */
    private fun pageAction(call: Call, pageId: String): JsonObject {
        val page = supportHub.objOf("pages")!!.objOf(pageId) ?: throw BadRequest("Unknown support page $pageId", 404)
        val values = mapOf("user_name" to call.user.name)
        val sections = page.arrOf("sections").objects().map { section ->
            listSnippet(section.str("id")!!, fillTemplate(section.str("title")!!, values), section.arrOf("items").objects().map { item ->
                // The listing acts on a row's API call alone; the tap's answer carries a deeplink or the next page.
                listItem(item.str("id")!!, item.str("title")!!, item.str("subtitle"), actionItem("api_call_on_tap", apiCallData(call.base + "support-hub/tap")))
            })
        }.toMutableList()
        if (pageId == supportHub.str("start")) {
            val chats = server.conversations.ofUser(call.user.id).reversed().take(5)
            if (chats.isNotEmpty()) {
                sections.add(0, listSnippet("my_chats", supportHub.str("my_chats_title")!!, chats.map { conversation ->
                    val last = conversation.messages.lastOrNull { it.contentType == "text" }?.content?.str("content")
                    listItem(
                        conversation.id,
                        "${conversation.ticketId ?: "Chat ${conversation.id}"} · ${conversation.status}",
                        last,
                        actionItem("api_call_on_tap", apiCallData(call.base + "support-hub/tap"))
                    )
                }))
            }
        }
        return chatAction(
            "goto",
            obj(
                "journey_id" to supportHub.str("journey_id"),
                "page_id" to pageId,
                "header_data" to obj(
                    "type" to "chat_header",
                    "chat_header" to obj("title" to text(fillTemplate(page.str("title")!!, values)), "subtitle" to text(page.str("subtitle")?.let { fillTemplate(it, values) }))
                ),
                "items" to arr(obj("id" to "canvas_$pageId", "type" to "blank_canvas", "blank_canvas" to obj("items" to arr(sections))))
            )
        )
    }

    private fun listSnippet(id: String, title: String, items: List<JsonObject>) = obj(
        "id" to id,
        "type" to "snippet_list",
        "layoutData" to obj("snippetType" to LIST_ITEM_TYPE),
        "snippet_list" to obj(
            "header" to obj("type" to "snippet_header_type_4", "data" to obj("id" to "${id}_header", "titleData" to text(title))),
            "itemList" to arr(items)
        )
    )

    private fun listItem(id: String, title: String, subtitle: String?, click: JsonObject) =
        obj("id" to id, "titleData" to text(title), "subtitleData" to subtitle?.let { text(it, maxLines = 2) }, "clickAction" to click)

    /**
     * A tapped support hub item (its page and component ids come as the payload): the page it leads to, as an
     * ApiCallActionResponse whose custom data holds the actions.
     */
    private fun supportHubTap(call: Call): Reply {
        val body = call.json
        val page = supportHub.objOf("pages")!!.objOf(call.need(body.str("page_id"), "page_id")) ?: throw BadRequest("Unknown support page", 404)
        val itemId = call.need(body.str("component_id_3"), "component_id_3")
        if (body.str("component_id_2") == "my_chats") {
            val conversation = server.conversations.find(itemId)?.takeIf { it.userId == call.user.id } ?: throw BadRequest("Unknown chat $itemId", 404)
            val link = fillTemplate(supportHub.str("chat_deeplink")!!, mapOf("conversation_id" to conversation.id))
            return Reply.json(obj("customData" to obj("success_action_list" to arr(chatAction("deeplink", obj("deeplink" to link))))))
        }
        val item = page.arrOf("sections").objects()
            .filter { body.str("component_id_2") == null || it.str("id") == body.str("component_id_2") }
            .flatMap { it.arrOf("items").objects() }
            .firstOrNull { it.str("id") == itemId } ?: throw BadRequest("Unknown item $itemId", 404)
        val action = item.str("deeplink")?.let { chatAction("deeplink", obj("deeplink" to it)) }
            ?: pageAction(call, item.str("next") ?: throw BadRequest("Item $itemId leads nowhere"))
        return Reply.json(obj("customData" to obj("success_action_list" to arr(action))))
    }

    // Item selection.

    /** page/fetch?action=<question>&page_type=<conversation>&page=<page id>: steppers set to the counts picked so far. */
    private fun itemSelectionPage(call: Call): Reply {
        val conversation = call.query["page_type"]?.let { server.conversations.find(it) }?.takeIf { it.userId == call.user.id }
        val pageId = call.query["page"] ?: conversation?.node?.let { server.conversations.flow.itemPageOf(it) }
            ?: throw BadRequest("No item selection page named")
        val page = itemPages.objOf(pageId) ?: throw BadRequest("Unknown item selection page $pageId", 404)
        val picked = conversation?.itemSelections?.get(pageId) ?: emptyMap()
        val options = JsonArray()
        page.str("subtitle")?.let { options.add(obj("id" to 0, "type" to "item_header", "content" to obj("title" to text(page.str("title")), "subtitle" to text(it)))) }
        page.arrOf("items").objects().forEach { item ->
            val count = picked[item.str("id")] ?: 0
            options.add(
                obj(
                    "id" to item.long("id"),
                    "type" to "stepper",
                    "content" to obj(
                        "action" to chatAction(
                            "stepper",
                            obj(
                                "curr_value" to count, "init_value" to count, "min_value" to 0, "max_value" to item.int("max"), "interval" to 1,
                                "max_quantity_breach" to "At most ${item.int("max")}"
                            )
                        ),
                        "labels" to arr(text(item.str("label"))),
                        "price" to item.str("price")?.let { text(it) },
                        "image" to item.str("image")?.let { image(it) }
                    )
                )
            )
        }
        return Reply.json(obj("options" to options, "title" to text(page.str("title")), "submit_button" to obj("button_data" to button(page.str("submit")!!))))
    }

    private companion object {
        const val LIST_ITEM_TYPE = "v2_image_text_snippet_type_79"
    }
}
