// Stand-in for the chat/support backend the SDK talks to over HTTP and MQTT (not to be had here): conversations,
// sessions and messages. Get-or-create session, message pages with cursors and the polling call, sending text,
// location, several, media and email messages and bot answers, receipts, read receipts, participants, media
// address refresh, the server-given request and api-call-on-tap addresses, and a small console for tests. A user
// message is stored, published on the user's topic, read by the bot or agent (blue tick) and answered after
// typing events; session changes are published as they happen.
package com.zomato.chatsdk.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

class Participant(
    val userId: String,
    val clientId: Int,
    val name: String,
    val photoUrl: String?,
    val designation: String?,
    val role: String
) {
    val key: String
        get() = "$clientId:$userId"
}

class Message(
    val internalId: String,
    val messageId: String,
    val conversationId: String,
    val sessionId: String,
    val sender: Participant,
    val contentType: String,
    val content: JsonObject,
    val timestamp: Long,
    val parentId: String?
) {
    /** Who read it (participant key) and when. */
    val readBy = LinkedHashMap<String, Long>()
    /** What the user said of it through the message's feedback actions (e.g. "helpful"). */
    var feedback: String? = null
    /** The other identity (client id) the user sent it as; null when sent as himself. */
    var sentAs: Int? = null
}

class Conversation(val id: String, val userId: String, var userName: String, val context: String?, val createdAt: Long) {
    var status = "bot"
    val sessionIds = ArrayList<String>()
    val messages = ArrayList<Message>()
    /** The bot flow node waiting for the user's answer. */
    var node: String? = null
    val answers = LinkedHashMap<String, String>()
    /** Item counts picked per item selection page, by option id. */
    val itemSelections = HashMap<String, Map<String, Int>>()
    var agent: Participant? = null
    var resolvedAt: Long? = null
    var resolutionConfirmed: Boolean? = null
    var csat: JsonObject? = null
    var ticketId: String? = null
    /** The last address the user reached the server on; used for addresses in MQTT events. */
    var base = ""
    /** Per screen session (X-Session-Id): the newest message handed out. */
    val cursors = HashMap<String, String>()
    /** Presence the user's app published for this conversation: present and when. */
    var userPresence: Pair<Boolean, Long>? = null
    /** Forms handed out in input_selection_sheet actions, by the message they belong to; their answers once sent. */
    val forms = LinkedHashMap<String, JsonObject>()
    val formAnswers = LinkedHashMap<String, JsonArray>()

    val sessionId: String
        get() = sessionIds.last()
}

class Conversations(private val server: ChatServer) : Endpoints {

    val flow = BotFlow(loadData("bot-flow.json"), loadData("item-selection.json").objOf("pages")!!)
    private val system = Participant("system", 0, "Support", null, null, "system")
    private val byId = LinkedHashMap<String, Conversation>()
    private var conversationSeq = 1000
    private var messageSeq = 0
    private var sessionSeq = 0

    /** Bot and agent turns run here one after another, outside the server's lock while they "type". */
    private val turns = Executors.newSingleThreadExecutor { Thread(it, "chat-server-turns").apply { isDaemon = true } }

    override fun routes(server: ChatServer) {
        server.route("POST", "session") { session(it) }
        server.route("GET", "messages") { messages(it, poll = false) }
        server.route("GET", "messages/poll") { messages(it, poll = true) }
        server.route("POST", "messages/send") { send(it) }
        server.route("POST", "messages/send-multiple") { sendMultiple(it) }
        server.route("POST", "messages/multimedia") { multimedia(it, email = false) }
        server.route("POST", "messages/email") { multimedia(it, email = true) }
        server.route("POST", "bot-flow/messages/multimedia") { botFlowMultimedia(it) }
        server.route("POST", "bot-flow/ticketing/messages/multimedia") { botFlowMultimedia(it) }
        server.route("POST", "media/upload/complete") { completeUpload(it) }
        server.route("POST", "bot/submit") { botSubmit(it) }
        server.route("POST", "bot/journey") { botJourney(it) }
        server.route("POST", "messages/receipts") { receipts(it) }
        server.route("GET", "messages/read-receipts") { readReceipts(it) }
        server.route("GET", "participants") { participants(it) }
        server.route("GET", "media/url") { mediaUrl(it) }
        // Addresses this server hands out in "request" and "api_call_on_tap" actions.
        server.route("POST", "actions/end-chat") { endChat(it) }
        server.route("GET", "actions/end-chat") { endChat(it) }
        server.route("POST", "actions/talk-to-agent") { talkToAgent(it) }
        server.route("POST", "actions/confirm-resolution") { confirmResolution(it) }
        server.route("POST", "actions/message-feedback") { messageFeedback(it) }
        server.route("POST", "actions/form-submit") { formSubmit(it) }
        // A console for tests and manual runs: the agent's side.
        server.route("GET", "console/conversations", open = true) { Reply.json(arr(byId.values.map { summary(it) })) }
        server.route("POST", "console/conversations/{id}/messages", open = true) { consoleMessage(it) }
        server.route("POST", "console/conversations/{id}/media", open = true) { consoleMedia(it) }
        server.route("POST", "console/conversations/{id}/resolve", open = true) { consoleResolve(it) }
        server.route("POST", "console/conversations/{id}/typing", open = true) { consoleTyping(it) }
        server.route("POST", "console/conversations/{id}/banner", open = true) { consoleBanner(it) }
        server.route("POST", "console/conversations/{id}/actions", open = true) { consoleActions(it) }
        server.route("POST", "console/users/{id}/identities", open = true) { consoleIdentity(it) }
    }

    fun find(id: String?): Conversation? = id?.let { byId[it] }

    fun ofUser(userId: String): List<Conversation> = byId.values.filter { it.userId == userId }

    /**
     * The conversation of a call: the given id, else the conversation_id query, else the open conversation the
     * SDK names in X-Conversation-Id. It must be the user's.
     */
    fun conversationOf(call: Call, explicit: String? = null): Conversation {
        val candidates = listOfNotNull(explicit, call.query["conversation_id"], call.header("X-Conversation-Id")).filter { it.isNotBlank() }
        if (candidates.isEmpty()) throw BadRequest("No conversation named (conversation_id or X-Conversation-Id)")
        val conversation = candidates.firstNotNullOfOrNull { byId[it] } ?: throw BadRequest("Unknown conversation ${candidates.first()}", 404)
        if (conversation.userId != call.user.id) throw BadRequest("Conversation ${conversation.id} is not yours", 403)
        conversation.base = call.base
        return conversation
    }

    // Sessions.

    /**
     * Looks the session up (issue_id, else the user's open conversation of the same context); "create" starts
     * one when there is none open, "restart" starts a new session of a resolved conversation.
     */
    private fun session(call: Call): Reply {
        val body = call.json
        val context = body.objOf("meta_data")?.str("conversation_context")
            ?: call.payload?.args?.let { it["conversation_context"] ?: it["order_id"] }
        val issueId = body.str("issue_id")?.takeIf { it.isNotBlank() }
        var conversation = if (issueId != null) conversationOf(call, issueId) else latestOpen(call.user.id, context)
        when (body.str("action_type")) {
            null -> Unit
            "create" -> if (conversation == null || conversation.status == "resolved") conversation = create(call.user, context, call.base)
            "restart" -> conversation = conversation?.also { if (it.status == "resolved") restart(it) } ?: create(call.user, context, call.base)
            else -> throw BadRequest("Unknown action_type ${body.str("action_type")}")
        }
        conversation?.base = call.base
        return Reply.json(obj("session" to conversation?.let { sessionJson(it, call.base) }, "actions" to JsonArray()))
    }

    private fun latestOpen(userId: String, context: String?): Conversation? =
        byId.values.lastOrNull { it.userId == userId && it.status != "resolved" && it.context == context }

    /** A new conversation: a session separator, then the bot's greeting (after it "types"). */
    fun create(user: User, context: String?, base: String, startBot: Boolean = true): Conversation {
        val conversation = Conversation("c${++conversationSeq}", user.id, user.name, context, System.currentTimeMillis())
        conversation.base = base
        byId[conversation.id] = conversation
        startSession(conversation)
        if (startBot) respond(conversation.id, null)
        return conversation
    }

    private fun restart(conversation: Conversation) {
        conversation.status = "bot"
        conversation.node = null
        conversation.answers.clear()
        conversation.itemSelections.clear()
        conversation.agent = null
        conversation.resolvedAt = null
        conversation.resolutionConfirmed = null
        conversation.csat = null
        startSession(conversation)
        publishSession(conversation)
        respond(conversation.id, null)
    }

    private fun startSession(conversation: Conversation) {
        conversation.sessionIds.add("s${++sessionSeq}")
        post(conversation, system, "separator", obj("session_time_stamp" to System.currentTimeMillis()))
    }

    fun sessionJson(conversation: Conversation, base: String): JsonObject {
        val resolved = conversation.status == "resolved"
        val speaker = when (conversation.status) {
            "bot" -> flow.bot
            "chat" -> conversation.agent ?: flow.agent
            else -> null
        }
        val icons = JsonArray()
        // An icon without an action opens the participant list on the SDK's side.
        // Icon codes are code points in hex: info, headphones, a vertical ellipsis (more), a cross.
        icons.add(obj("icon" to obj("code" to "2139")))
        if (conversation.status == "bot") icons.add(headerIcon("1f3a7", "actions/talk-to-agent", conversation, base))
        icons.add(obj("icon" to obj("code" to "22ee"), "icon_action" to chatAction("popup_menu", obj("actions" to contactActions(conversation)))))
        if (!resolved) icons.add(headerIcon("2715", "actions/end-chat", conversation, base))
        return obj(
            "status" to conversation.status,
            "conversation_id" to conversation.id,
            "is_reply_box_visible" to !resolved,
            "chat_window_state" to obj("enable_bot_typing" to (conversation.status == "bot"), "disable_send_button" to resolved),
            "header_data" to obj(
                "title" to text(speaker?.name ?: "Support"),
                "subtitle" to text(
                    when {
                        resolved -> "Resolved ${dateText(conversation.resolvedAt)}"
                        speaker?.designation != null -> speaker.designation
                        else -> "Replies instantly"
                    }
                ),
                "profile_image" to speaker?.photoUrl?.let { image(it) },
                "right_icons" to icons,
                // While an agent holds the chat, a button calls the support line.
                "right_button" to if (conversation.status == "chat") {
                    obj(
                        "text" to server.config.contacts.str("call_label"), "type" to "text",
                        "prefixIcon" to obj("code" to "260e"), "suffixIcon" to obj("code" to "203a"),
                        "clickAction" to actionItem("call", obj("deeplink" to "tel:" + server.config.contacts.str("phone")))
                    )
                } else null
            ),
            "feedback" to if (resolved && conversation.csat == null) server.support.feedbackForm(null, base) else null,
            "issue_resolved_cta" to if (resolved) {
                obj("content_data" to text("This chat was resolved ${dateText(conversation.resolvedAt)}."), "cta_text_data" to text("Start a new chat"))
            } else null,
            "closing_cta" to if (resolved && conversation.resolutionConfirmed == null) {
                fun answer(label: String, value: String) = obj(
                    "button" to button(label),
                    "button_action" to chatAction(
                        "api_call_on_tap",
                        apiCallData(base + "actions/confirm-resolution", mapOf("conversation_id" to conversation.id, "answer" to value))
                    )
                )
                obj("title" to "Is your issue solved?", "primary_button" to answer("Yes", "yes"), "secondary_button" to answer("No, reopen", "no"))
            } else null,
            "switch_participants_data" to switchParticipants(conversation)
        )
    }

    /**
     * Once the user was granted another identity: the row above the input that names who he sends as (himself by
     * default) and opens a sheet of radio rows, one per identity, each changing the client id his messages carry.
     */
    private fun switchParticipants(conversation: Conversation): JsonObject? {
        val user = server.auth.users[conversation.userId]?.takeIf { it.identities.isNotEmpty() } ?: return null
        val rows = (mapOf(user.clientId to user.name) + user.identities).map { (clientId, name) ->
            val other = clientId != user.clientId
            obj(
                "id" to "identity_$clientId",
                "title" to text(name),
                "subtitle" to text(if (other) "Granted identity" else "Yourself"),
                "isDefaultSelected" to !other,
                "clickAction" to actionItem(
                    "change_message_sending_client_id",
                    obj("client_id" to clientId, "title" to text("Sending as $name"), "chat_bubble_title" to if (other) text(name) else null, "snippet_id" to IDENTITIES)
                )
            )
        }
        val list = obj("id" to IDENTITIES, "type" to RADIO_ROWS, "layoutData" to obj("snippetType" to RADIO_ROWS), RADIO_ROWS to obj("itemList" to arr(rows)))
        return obj(
            "default_client_id" to user.clientId,
            "title" to text("Sending as ${user.name}"),
            "click_action" to chatAction("open_bottom_sheet", obj("title" to text("Send messages as"), "list_data" to arr(list), "submit_action" to button("Done")))
        )
    }

    private fun headerIcon(code: String, path: String, conversation: Conversation, base: String) = obj(
        "icon" to obj("code" to code),
        "icon_action" to chatAction(
            "request",
            obj("request_type" to "POST", "url" to base + path, "body" to obj("conversation_id" to conversation.id))
        )
    )

    /** The header menu: call or email the support line, or raise a ticket about this chat through the app's link. */
    private fun contactActions(conversation: Conversation): JsonArray {
        val contacts = server.config.contacts
        val subject = ChatServer.encode("Chat ${conversation.id}")
        return arr(
            obj("label" to contacts.str("call_label"), "action" to chatAction("call", obj("deeplink" to "tel:" + contacts.str("phone")))),
            obj("label" to contacts.str("email_label"), "action" to chatAction("email", obj("deeplink" to "mailto:${contacts.str("email")}?subject=$subject"))),
            obj(
                "label" to contacts.str("ticket_label"),
                "action" to chatAction("deeplink", obj("deeplink" to fillTemplate(contacts.str("ticket_deeplink")!!, mapOf("conversation_id" to conversation.id))))
            )
        )
    }

    private fun publishSession(conversation: Conversation) =
        server.broker.publishToUser(conversation.userId, "session", sessionJson(conversation, conversation.base))

    // Messages.

    private fun messages(call: Call, poll: Boolean): Reply {
        val conversation = conversationOf(call)
        val size = call.query["page"]?.toIntOrNull()?.takeIf { it > 0 } ?: 20
        val screen = call.header("X-Session-Id")
        val before = call.query["before"]?.takeIf { it.isNotBlank() }
        var after = call.query["after"]?.takeIf { it.isNotBlank() }
        if (after == null && poll && call.query["has_server_side_cursor"] == "true") after = screen?.let { conversation.cursors[it] }
        val all = conversation.messages
        fun indexOf(id: String) = all.indexOfFirst { it.internalId == id || it.messageId == id }.takeIf { it >= 0 }
            ?: throw BadRequest("Unknown message $id")
        val page: List<Message>
        val hasMore: Boolean
        when {
            after != null -> {
                val newer = all.drop(indexOf(after) + 1)
                page = newer.take(size)
                hasMore = newer.size > size
            }
            before != null -> {
                val older = all.take(indexOf(before))
                page = older.takeLast(size)
                hasMore = older.size > size
            }
            else -> {
                page = all.takeLast(size)
                hasMore = all.size > size
            }
        }
        if (screen != null && page.isNotEmpty()) {
            val known = conversation.cursors[screen]?.let { id -> all.indexOfFirst { it.internalId == id } } ?: -1
            if (all.indexOf(page.last()) > known) conversation.cursors[screen] = page.last().internalId
        }
        return Reply.json(
            obj(
                "messages" to arr(page.map { render(it, call.base) }),
                "has_more" to hasMore,
                "actions" to JsonArray(),
                "session" to sessionJson(conversation, call.base)
            )
        )
    }

    private fun send(call: Call): Reply {
        val body = call.json
        val conversation = openConversation(call, body.str("conversation_id"))
        val message = postUserText(call, conversation, body)
        respond(conversation.id, Input(text = body.str("text_message")))
        return Reply.json(sent(conversation, message, call.base))
    }

    private fun sendMultiple(call: Call): Reply {
        val body = call.json
        val conversation = openConversation(call, body.str("conversation_id"))
        val stored = body.arrOf("messages").objects().map { postUserText(call, conversation, it) }
        if (stored.isEmpty()) throw BadRequest("messages empty")
        respond(conversation.id, Input(text = stored.joinToString("\n") { it.content.str("content") ?: "" }))
        return Reply.json(
            obj("success" to true, "messages" to arr(stored.map { render(it, call.base) }), "session" to sessionJson(conversation, call.base))
        )
    }

    /** A SendMessageRequest: text, or a location when message_type is "location". Sent twice, it is stored once. */
    private fun postUserText(call: Call, conversation: Conversation, body: JsonObject): Message {
        val clientMessageId = call.need(body.str("client_message_id"), "client_message_id")
        conversation.messages.firstOrNull { it.messageId == clientMessageId }?.let { return it }
        val sentAs = sentAs(call, body)
        val textMessage = body.str("text_message") ?: ""
        val parent = parentOf(conversation, body.objOf("parent_message_reference")?.str("parent_id"))
        return if (body.str("message_type") == "location") {
            val latitude = body.get("latitude")?.asDouble ?: throw BadRequest("latitude missing")
            val longitude = body.get("longitude")?.asDouble ?: throw BadRequest("longitude missing")
            val content = obj("content" to textMessage, "latitude" to latitude, "longitude" to longitude, "map" to obj("latitude" to latitude, "longitude" to longitude))
            post(conversation, userParticipant(call.user), "location", content, clientMessageId, parent, sentAs)
        } else {
            if (textMessage.isBlank()) throw BadRequest("text_message empty")
            post(conversation, userParticipant(call.user), "text", BotFlow.textContent(textMessage), clientMessageId, parent, sentAs)
        }
    }

    /** The identity a message is sent as (its client_id): null for the user himself, else one he was granted. */
    private fun sentAs(call: Call, body: JsonObject): Int? {
        val clientId = body.int("client_id")?.takeIf { it != call.user.clientId } ?: return null
        if (clientId !in call.user.identities) throw BadRequest("Client id $clientId is not granted to you", 403)
        return clientId
    }

    private fun sent(conversation: Conversation, message: Message, base: String) = obj(
        "success" to true,
        "internal_message_id" to message.internalId,
        "timestamp" to message.timestamp,
        "message" to render(message, base),
        "session" to sessionJson(conversation, base)
    )

    /** Multimedia and email messages: the uploads in messages_list become one message per file, or one email. */
    private fun multimedia(call: Call, email: Boolean): Reply {
        val body = call.json
        val (conversation, stored, files) = storeMultimedia(call, body, email)
        return Reply.json(uploadResult(conversation, stored, files, call.base))
    }

    /** The bot flow's form of the same: the result comes as an ApiCallActionResponse with the tap result inside. */
    private fun botFlowMultimedia(call: Call): Reply {
        val body = call.json
        val (conversation, stored, _) = storeMultimedia(call, body, email = body.str("subject") != null)
        val tap = obj(
            "success" to true,
            "messages" to arr(stored.map { render(it, call.base) }),
            "session" to sessionJson(conversation, call.base),
            "actions" to JsonArray(),
            "internal_message_id" to stored.first().internalId,
            "timestamp" to stored.first().timestamp
        )
        return Reply.json(obj("customData" to tap))
    }

    private fun storeMultimedia(call: Call, body: JsonObject, email: Boolean): Triple<Conversation, List<Message>, List<Pair<Message, StoredFile>>> {
        val entries = body.arrOf("messages_list").objects()
        val conversation = openConversation(call, entries.firstNotNullOfOrNull { it.str("conversation_id") }?.takeIf { byId[it] != null })
        val messageId = body.str("message_id") ?: server.newId("m_")
        conversation.messages.firstOrNull { it.messageId == messageId }?.let { existing ->
            return Triple(conversation, listOf(existing), emptyList())
        }
        val files = entries.map { entry -> entry to server.uploads.finishUpload(call.user, entry) }
        val parent = parentOf(conversation, body.objOf("parent")?.str("parent_id"))
        val sender = userParticipant(call.user)
        val sentAs = sentAs(call, body)
        val stored: List<Pair<Message, StoredFile>> = if (email) {
            val decoded = body.str("body")?.let { String(java.util.Base64.getDecoder().decode(it), Charsets.UTF_8) } ?: ""
            val items = files.map { (_, file) -> obj("type" to emailType(file), "file_name" to file.name, "key" to file.key, "file_id" to file.id) }
            val subject = body.str("subject") ?: ""
            val content = obj(
                "items" to arr(items),
                "content_type" to "text/html",
                "content_without_reply_thread" to decoded,
                "html_string" to "<p><b>${escape(subject)}</b></p><p>${escape(decoded).replace("\n", "<br>")}</p>"
            )
            val message = post(conversation, sender, "email", content, messageId, parent, sentAs)
            files.map { message to it.second }
        } else {
            if (files.isEmpty()) throw BadRequest("messages_list empty")
            files.mapIndexed { index, (entry, file) ->
                val id = if (index == 0) messageId else "$messageId-$index"
                post(conversation, sender, file.kind, mediaContent(entry, file, body.str("text")), id, parent, sentAs) to file
            }
        }
        val messages = stored.map { it.first }.distinct()
        respond(conversation.id, Input(text = body.str("text")?.takeIf { it.isNotBlank() } ?: body.str("subject"), fileCount = files.size))
        return Triple(conversation, messages, stored)
    }

    /** media/upload/complete: each finished upload of files_list becomes a media message. */
    private fun completeUpload(call: Call): Reply {
        val entries = call.json.arrOf("files_list").objects()
        if (entries.isEmpty()) throw BadRequest("files_list empty")
        val conversation = openConversation(call, entries.firstNotNullOfOrNull { it.str("conversation_id") }?.takeIf { byId[it] != null })
        // An id in that slot that names no conversation is the client's message id (the SDK's send queue puts it there).
        val messageId = entries.firstNotNullOfOrNull { it.str("conversation_id") }?.takeIf { byId[it] == null }
        val sender = userParticipant(call.user)
        val sentAs = sentAs(call, call.json)
        val stored = entries.mapIndexed { index, entry ->
            val file = server.uploads.finishUpload(call.user, entry)
            val parent = parentOf(conversation, entry.objOf("parent")?.str("parent_id"))
            val id = messageId?.let { if (index == 0) it else "$it-$index" } ?: server.newId("m_")
            // Sent again (a retry), it is stored once.
            conversation.messages.firstOrNull { it.messageId == id }?.let { return@mapIndexed it to file }
            post(conversation, sender, file.kind, mediaContent(entry, file, null), id, parent, sentAs) to file
        }
        respond(conversation.id, Input(text = entries.firstNotNullOfOrNull { it.str("text")?.takeIf { t -> t.isNotBlank() } }, fileCount = stored.size))
        return Reply.json(uploadResult(conversation, stored.map { it.first }, stored, call.base))
    }

    private fun uploadResult(conversation: Conversation, messages: List<Message>, files: List<Pair<Message, StoredFile>>, base: String) = obj(
        "success" to true,
        "internal_message_id" to messages.first().internalId,
        "timestamp" to messages.first().timestamp,
        "message" to render(messages.first(), base),
        "files" to arr(files.map { (message, file) ->
            obj("internal_message_id" to message.internalId, "url" to server.uploads.fileUrl(base, file.id), "key" to file.key)
        }),
        "session" to sessionJson(conversation, base)
    )

    /** The content of a media message by the upload's content type code (1 image, 2 video, 3 audio, else a document). */
    private fun mediaContent(entry: JsonObject, file: StoredFile, caption: String?): JsonObject {
        val text = entry.str("text")?.takeIf { it.isNotBlank() } ?: caption
        return when (file.kind) {
            "image" -> obj("file_id" to file.id, "key" to file.key, "caption" to text, "width" to entry.int("width"), "height" to entry.int("height"))
            "video" -> obj(
                "file_id" to file.id, "key" to file.key, "caption" to text, "width" to entry.int("width"), "height" to entry.int("height"),
                "video_attributes" to obj("duration" to entry.objOf("video_attributes")?.int("duration"))
            )
            "audio" -> obj("file_id" to file.id, "key" to file.key, "caption" to text, "audio_attributes" to obj("duration" to entry.objOf("audio_attributes")?.int("duration")))
            else -> obj(
                "file_id" to file.id, "key" to file.key, "caption" to text,
                "metadata" to obj("size" to file.bytes.size),
                "document_attributes" to obj("display_file_name" to file.name)
            )
        }
    }

    /** A message to the bot: text, a picked option, item counts or files; the bot answers after it. */
    private fun botSubmit(call: Call): Reply {
        val body = call.json
        val conversation = openConversation(call, null)
        val messageId = body.str("message_id")?.takeIf { it.isNotBlank() } ?: server.newId("m_")
        val sender = userParticipant(call.user)
        val existing = conversation.messages.firstOrNull { it.messageId == messageId }
        val files = body.arrOf("files").objects()
        val typed = body.objOf("message")?.str("text")
        val option = body.objOf("zia_option_data")
        val items = body.arrOf("item_selection_v2_input").objects()
            .associate { (it.str("data") ?: "") to (it.objOf("content")?.int("curr_value") ?: 0) }
        val stored = existing?.let { listOf(it) } ?: if (files.isNotEmpty()) {
            files.mapIndexed { index, entry ->
                val file = server.uploads.finishUpload(call.user, entry)
                post(conversation, sender, file.kind, mediaContent(entry, file, typed), if (index == 0) messageId else "$messageId-$index", null)
            }
        } else {
            val shown = typed?.takeIf { it.isNotBlank() } ?: option?.str("value") ?: throw BadRequest("message text missing")
            listOf(post(conversation, sender, "text", BotFlow.textContent(shown), messageId, null))
        }
        if (existing == null) {
            respond(
                conversation.id,
                Input(
                    text = typed,
                    optionValue = option?.str("value"),
                    optionId = option?.str("id")?.toLongOrNull(),
                    itemCounts = items.takeIf { it.isNotEmpty() },
                    fileCount = files.size
                )
            )
        }
        return Reply.json(
            obj(
                "success" to true,
                "actions" to JsonArray(),
                "internal_message_id" to stored.first().internalId,
                "timestamp" to stored.first().timestamp,
                "bot_conversation_info" to obj("messages" to arr(stored.map { render(it, call.base) })),
                "session" to sessionJson(conversation, call.base)
            )
        )
    }

    /**
     * A tapped component of the bot's journey page (its api-call-on-tap address): the component's label becomes the
     * user's message (under the SDK's message id) and the bot goes on from the pick.
     */
    private fun botJourney(call: Call): Reply {
        val body = call.json
        val conversation = openConversation(call, body.str("conversationId"))
        val componentId = call.need(body.str("component_id_1"), "component_id_1")
        val messageId = body.str("messageId")?.takeIf { it.isNotBlank() } ?: server.newId("m_")
        val message = conversation.messages.firstOrNull { it.messageId == messageId } ?: run {
            val label = flow.journeyLabel(conversation, componentId) ?: throw BadRequest("No journey component $componentId waits for an answer")
            post(conversation, userParticipant(call.user), "text", BotFlow.textContent(label), messageId, null).also {
                respond(conversation.id, Input(optionValue = componentId))
            }
        }
        val tap = obj(
            "success" to true,
            "messages" to arr(render(message, call.base)),
            "session" to sessionJson(conversation, call.base),
            "actions" to JsonArray(),
            "internal_message_id" to message.internalId,
            "timestamp" to message.timestamp
        )
        return Reply.json(obj("customData" to tap))
    }

    /** A conversation the user may still write to; a resolved one answers 400 with the session. */
    private fun openConversation(call: Call, explicit: String?): Conversation {
        val conversation = conversationOf(call, explicit)
        if (conversation.status == "resolved") {
            throw ReplyException(
                Reply.json(obj("error_object" to obj("product_message" to "This chat is resolved; start a new one."), "data" to obj("session" to sessionJson(conversation, call.base))), 400)
            )
        }
        return conversation
    }

    private fun parentOf(conversation: Conversation, id: String?): Message? = id?.let { parentId ->
        conversation.messages.firstOrNull { it.internalId == parentId || it.messageId == parentId } ?: throw BadRequest("Unknown parent message $parentId")
    }

    // Receipts, participants, media.

    /** {"events": {conversation id: {event kind: ...}}}: every message id found under a kind is marked with it. */
    private fun receipts(call: Call): Reply {
        val reader = userParticipant(call.user)
        var marked = 0
        call.json.objOf("events")?.entrySet()?.forEach { (conversationId, events) ->
            val conversation = byId[conversationId]?.takeIf { it.userId == call.user.id } ?: return@forEach
            if (!events.isJsonObject) return@forEach
            events.asJsonObject.entrySet().forEach { (kind, value) ->
                if (kind.contains("read", ignoreCase = true)) {
                    val ids = HashSet<String>().also { collectStrings(value, it) }
                    conversation.messages.filter { (it.internalId in ids || it.messageId in ids) && it.sender.key != reader.key }.forEach {
                        if (it.readBy.putIfAbsent(reader.key, System.currentTimeMillis()) == null) marked++
                    }
                }
            }
        }
        return Reply.json(obj("success" to true, "marked" to marked))
    }

    private fun collectStrings(element: JsonElement, into: MutableSet<String>) {
        when {
            element.isJsonPrimitive -> into.add(element.asString)
            element.isJsonArray -> element.asJsonArray.forEach { collectStrings(it, into) }
            element.isJsonObject -> element.asJsonObject.entrySet().forEach { (key, value) ->
                into.add(key)
                collectStrings(value, into)
            }
        }
    }

    private fun readReceipts(call: Call): Reply {
        val conversation = conversationOf(call)
        val id = call.need(call.query["internal_message_id"], "internal_message_id")
        val message = conversation.messages.firstOrNull { it.internalId == id } ?: throw BadRequest("Unknown message $id", 404)
        val events = message.readBy.map { (key, at) ->
            val reader = participants(conversation).firstOrNull { it.key == key }
            obj("user_id" to (reader?.userId ?: key.substringAfter(':')), "client_id" to key.substringBefore(':').toInt(), "user_name" to reader?.name, "photo_url" to (reader?.photoUrl ?: ""), "timestamp" to at)
        }
        return Reply.json(obj("success" to true, "events" to obj("read_events" to arr(events))))
    }

    private fun participants(conversation: Conversation): List<Participant> {
        val list = ArrayList<Participant>()
        server.auth.users[conversation.userId]?.let { list.add(userParticipant(it)) }
        if (conversation.messages.any { it.sender.role == "bot" }) list.add(flow.bot)
        conversation.agent?.let { list.add(it) }
        return list
    }

    private fun participants(call: Call): Reply {
        val conversation = conversationOf(call)
        val list = participants(conversation).map { participant ->
            val (online, seen) = when (participant.role) {
                "user" -> conversation.userPresence ?: server.auth.users[participant.userId]!!.let { it.online to it.lastSeen }
                "bot" -> (conversation.status == "bot") to (conversation.messages.lastOrNull { it.sender.role == "bot" }?.timestamp ?: conversation.createdAt)
                else -> (conversation.status == "chat") to (conversation.resolvedAt ?: System.currentTimeMillis())
            }
            obj(
                "user_id" to participant.userId,
                "photo_url" to (participant.photoUrl ?: ""),
                "name" to participant.name,
                "client_id" to participant.clientId,
                "presence" to obj(
                    "current_status" to obj("status" to if (online) 1 else 0, "last_seen_time" to seen),
                    "presence_pubsub_info" to obj(
                        "topic" to if (participant.role == "user") "${server.broker.presencePrefix}/${conversation.id}" else server.broker.presenceTopic(conversation.id, participant.userId),
                        "qos" to 1
                    )
                )
            )
        }
        return Reply.json(obj("participants" to arr(list)))
    }

    fun recordPresence(userId: String?, conversationId: String, present: Boolean, at: Long?) {
        val conversation = byId[conversationId]?.takeIf { it.userId == userId } ?: return
        conversation.userPresence = present to (at ?: System.currentTimeMillis())
    }

    /** A fresh address for the file of a media message (addresses expire). */
    private fun mediaUrl(call: Call): Reply {
        val conversation = conversationOf(call)
        val id = call.need(call.query["message_id"], "message_id")
        val message = conversation.messages.firstOrNull { it.internalId == id || it.messageId == id } ?: throw BadRequest("Unknown message $id", 404)
        val fileId = findFileId(message.content) ?: throw BadRequest("Message $id has no file", 404)
        return Reply.json(obj("url" to server.uploads.fileUrl(call.base, fileId), "session" to sessionJson(conversation, call.base)))
    }

    private fun findFileId(element: JsonElement): String? = when {
        element.isJsonObject -> element.asJsonObject.str("file_id") ?: element.asJsonObject.entrySet().firstNotNullOfOrNull { findFileId(it.value) }
        element.isJsonArray -> element.asJsonArray.firstNotNullOfOrNull { findFileId(it) }
        else -> null
    }

    // Server-given actions.

    /** The header's "end chat" request: resolves the conversation at once. */
    private fun endChat(call: Call): Reply {
        val conversation = openConversation(call, call.json.str("conversation_id"))
        val before = conversation.messages.size
        changeStatus(conversation, "resolved", "You ended the chat.")
        return Reply.json(dynamicResult(conversation, conversation.messages.drop(before), call.base))
    }

    /** The header's "talk to an agent" request while the bot holds the chat. */
    private fun talkToAgent(call: Call): Reply {
        val conversation = openConversation(call, call.json.str("conversation_id"))
        if (conversation.status != "bot") throw BadRequest("An agent already holds this chat")
        val before = conversation.messages.size
        conversation.node = null
        changeStatus(conversation, "chat", "You asked for an agent.")
        turns.execute { deliver(conversation.id, listOf(Output.Say(flow.agent, "text", BotFlow.textContent("Hi ${conversation.userName}, I'm ${flow.agent.name}. How can I help?")))) }
        return Reply.json(dynamicResult(conversation, conversation.messages.drop(before), call.base))
    }

    /** The resolved chat's api-call-on-tap question: "yes" keeps it closed, "no" reopens it with an agent. */
    private fun confirmResolution(call: Call): Reply {
        val conversation = conversationOf(call, call.json.str("conversation_id"))
        if (conversation.status != "resolved") throw BadRequest("The chat is not resolved")
        val before = conversation.messages.size
        when (call.need(call.json.str("answer"), "answer")) {
            "yes" -> {
                conversation.resolutionConfirmed = true
                post(conversation, system, "system", obj("content" to "Thanks for confirming."))
                publishSession(conversation)
            }
            "no" -> {
                conversation.resolutionConfirmed = false
                conversation.resolvedAt = null
                changeStatus(conversation, "chat", "Chat reopened.")
            }
            else -> throw BadRequest("answer must be yes or no")
        }
        val tap = obj(
            "success" to true,
            "messages" to arr(conversation.messages.drop(before).map { render(it, call.base) }),
            "session" to sessionJson(conversation, call.base),
            "actions" to JsonArray(),
            "internal_message_id" to conversation.messages.last().internalId,
            "timestamp" to conversation.messages.last().timestamp
        )
        return Reply.json(obj("customData" to tap))
    }

    /**
     * A message's feedback action (the deferred config's message feedback buttons): "feedback" for the message the
     * SDK names in "messageId" (its internal id); answered with the session.
     */
    private fun messageFeedback(call: Call): Reply {
        val body = call.json
        val conversation = conversationOf(call, body.str("conversationId"))
        val id = call.need(body.str("messageId"), "messageId")
        val message = conversation.messages.firstOrNull { it.internalId == id } ?: throw BadRequest("Unknown message $id", 404)
        message.feedback = call.need(body.str("feedback"), "feedback")
        return Reply.json(dynamicResult(conversation, emptyList(), call.base))
    }

    /**
     * A forms sheet's button request: the SDK adds "form_response" ([{"id", "response": {type, value | start_date,
     * end_date | files}}]) and "internalMessageId", the message the sheet was handed out for. Every field the form
     * does not mark optional must be answered; attached uploads are completed. The answers are kept and the bot
     * says what it received.
     */
    private fun formSubmit(call: Call): Reply {
        val body = call.json
        val conversation = openConversation(call, body.str("conversation_id"))
        val id = call.need(body.str("internalMessageId"), "internalMessageId")
        val form = conversation.forms[id] ?: throw BadRequest("No form was handed out for message $id", 404)
        val answers = body.arrOf("form_response").objects()
        val lines = form.arrOf("forms").objects().flatMap { it.arrOf("input_fields").objects() }.mapNotNull { field ->
            val response = answers.firstOrNull { it.str("id") == field.str("id") }?.objOf("response")
            val title = field.objOf("title")?.str("text") ?: field.str("id")!!
            val shown = when (response?.str("type")) {
                "text" -> response.str("value")?.takeIf { it.isNotBlank() }
                "date-range" -> "${response.str("start_date")} to ${response.str("end_date")}"
                "media" -> response.arrOf("files").objects().takeIf { it.isNotEmpty() }
                    ?.map { server.uploads.finishUpload(call.user, it).shownName(it) }?.joinToString()
                else -> response?.str("value")
            }
            if (shown == null && field.bool("is_optional") == false) throw BadRequest("\"$title\" needs an answer")
            shown?.let { "$title: $it" }
        }
        conversation.formAnswers[id] = arr(answers)
        val before = conversation.messages.size
        post(conversation, flow.bot, "text", BotFlow.textContent((listOf("Thanks, we received your details.") + lines).joinToString("\n")))
        return Reply.json(dynamicResult(conversation, conversation.messages.drop(before), call.base))
    }

    private fun dynamicResult(conversation: Conversation, messages: List<Message>, base: String) = obj(
        "session" to sessionJson(conversation, base),
        "actions" to JsonArray(),
        "messages" to arr(messages.map { render(it, base) })
    )

    // Console.

    private fun summary(conversation: Conversation) = obj(
        "conversation_id" to conversation.id,
        "user_id" to conversation.userId,
        "status" to conversation.status,
        "context" to conversation.context,
        "node" to conversation.node,
        "answers" to conversation.answers,
        "messages" to conversation.messages.size,
        "csat" to conversation.csat,
        "ticket_id" to conversation.ticketId,
        "form_answers" to obj(*conversation.formAnswers.map { it.key to it.value }.toTypedArray())
    )

    /** Writes as the agent (or the bot with "as": "bot"); the agent takes the chat over from the bot. */
    private fun consoleMessage(call: Call): Reply {
        val conversation = find(call.params["id"]) ?: throw BadRequest("Unknown conversation", 404)
        val text = call.need(call.json.str("text"), "text")
        val sender = if (call.json.str("as") == "bot") flow.bot else {
            if (conversation.status != "chat") changeStatus(conversation, "chat", "${flow.agent.name} joined the chat.")
            conversation.agent ?: flow.agent
        }
        val message = post(conversation, sender, "text", BotFlow.textContent(text))
        return Reply.json(render(message, conversation.base))
    }

    /**
     * Writes a file message as the agent (or the bot with "as": "bot"): {"content_type": "image", "video", "audio" or
     * "document", "file": {"name", "mime", "data" (base64)}, "caption", "width", "height"}; or an email, shown as a
     * web view: {"content_type": "email", "html", "files": [file...]}, the files as its attachments.
     */
    private fun consoleMedia(call: Call): Reply {
        val conversation = find(call.params["id"]) ?: throw BadRequest("Unknown conversation", 404)
        val body = call.json
        val type = call.need(body.str("content_type"), "content_type")
        val sender = if (body.str("as") == "bot") flow.bot else {
            if (conversation.status != "chat") changeStatus(conversation, "chat", "${flow.agent.name} joined the chat.")
            conversation.agent ?: flow.agent
        }
        fun stored(file: JsonObject): StoredFile {
            val bytes = java.util.Base64.getDecoder().decode(call.need(file.str("data"), "file data"))
            return server.uploads.store(sender.userId, call.need(file.str("name"), "file name"), file.str("mime") ?: "application/octet-stream", bytes)
        }
        val message = if (type == "email") {
            val items = body.arrOf("files").objects().map(::stored).map { obj("type" to emailType(it), "file_name" to it.name, "key" to it.key, "file_id" to it.id) }
            post(conversation, sender, "email", obj("items" to arr(items), "content_type" to "text/html", "html_string" to call.need(body.str("html"), "html")))
        } else {
            val file = stored(body.objOf("file") ?: throw BadRequest("file missing"))
            post(conversation, sender, type, mediaContent(body, file, body.str("caption")))
        }
        return Reply.json(render(message, conversation.base))
    }

    private fun consoleResolve(call: Call): Reply {
        val conversation = find(call.params["id"]) ?: throw BadRequest("Unknown conversation", 404)
        changeStatus(conversation, "resolved", call.json.str("note") ?: "Your chat was resolved.")
        return Reply.json(summary(conversation))
    }

    /** The agent (or the bot with "as": "bot") starts or ends typing: "type" is "start" or "end". */
    private fun consoleTyping(call: Call): Reply {
        val conversation = find(call.params["id"]) ?: throw BadRequest("Unknown conversation", 404)
        val type = call.need(call.json.str("type"), "type").takeIf { it == "start" || it == "end" } ?: throw BadRequest("type must be start or end")
        val sender = if (call.json.str("as") == "bot") flow.bot else conversation.agent ?: flow.agent
        typing(conversation, sender, type)
        return Reply.json(summary(conversation))
    }

    /**
     * Grants the user another identity he may send as: {"client_id", "name"}. His open chats get the session that
     * offers the switch. Answers with his identities.
     */
    private fun consoleIdentity(call: Call): Reply {
        val user = server.auth.users[call.params["id"]] ?: throw BadRequest("Unknown user", 404)
        val clientId = call.json.int("client_id")?.takeIf { it != user.clientId } ?: throw BadRequest("client_id missing or the user's own")
        user.identities[clientId] = call.need(call.json.str("name"), "name")
        ofUser(user.id).filter { it.status != "resolved" }.forEach { publishSession(it) }
        return Reply.json(obj("user_id" to user.id, "identities" to user.identities.map { obj("client_id" to it.key, "name" to it.value) }))
    }

    /** Shows a notice banner on top of the user's chat, sent as a top_banner action; no text hides it. */
    private fun consoleBanner(call: Call): Reply {
        val conversation = find(call.params["id"]) ?: throw BadRequest("Unknown conversation", 404)
        val title = call.json.str("text")?.takeIf { it.isNotBlank() }
        val banner = obj("status" to if (title != null) "shown" else "hidden", "id" to 1, "title" to title?.let { text(it) })
        server.broker.publishToUser(conversation.userId, "actions", arr(chatAction("top_banner", banner)))
        return Reply.json(summary(conversation))
    }

    /**
     * Sends chat actions to the user's screen as the bot would (e.g. a text_input sheet): {"actions": [...]}. The
     * form of a visible input_selection_sheet is kept for the message it names, to check its answers against.
     */
    private fun consoleActions(call: Call): Reply {
        val conversation = find(call.params["id"]) ?: throw BadRequest("Unknown conversation", 404)
        val actions = call.json.arrOf("actions").takeIf { it.size() > 0 } ?: throw BadRequest("actions missing")
        actions.objects().filter { it.str("type") == "input_selection_sheet" }.mapNotNull { it.objOf("content") }.forEach { sheet ->
            sheet.str("associated_message_id")?.let { id -> sheet.objOf("form")?.takeIf { sheet.str("status") == "visible" }?.let { conversation.forms[id] = it } }
        }
        server.broker.publishToUser(conversation.userId, "actions", actions)
        return Reply.json(summary(conversation))
    }

    // Posting and replies.

    fun userParticipant(user: User) = Participant(user.id, user.clientId, user.name, user.photoUrl, null, "user")

    /** Stores a message and publishes it on the user's topic. */
    fun post(
        conversation: Conversation,
        sender: Participant,
        contentType: String,
        content: JsonObject,
        messageId: String? = null,
        parent: Message? = null,
        sentAs: Int? = null
    ): Message {
        val id = ++messageSeq
        val message = Message("im$id", messageId ?: "sm$id", conversation.id, conversation.sessionId, sender, contentType, content, System.currentTimeMillis(), parent?.internalId)
        message.sentAs = sentAs
        conversation.messages.add(message)
        server.broker.publishToUser(conversation.userId, "message", render(message, conversation.base))
        return message
    }

    fun postSystem(conversation: Conversation, text: String) = post(conversation, system, "system", obj("content" to text))

    fun render(message: Message, base: String, withParent: Boolean = true): JsonObject {
        val conversation = byId.getValue(message.conversationId)
        val readers = message.readBy.keys.map { key -> obj("client_id" to key.substringBefore(':').toInt(), "user_id" to key.substringAfter(':')) }
        val fromUser = message.sender.role == "user"
        return obj(
            "message_id" to message.messageId,
            "internal_message_id" to message.internalId,
            "timestamp" to message.timestamp,
            "delivery_status" to if (fromUser) (if (message.readBy.isEmpty()) "delivered" else "read") else null,
            "is_read_by_all" to if (fromUser) message.readBy.isNotEmpty() else null,
            "chat_session_id" to message.sessionId,
            "content_type" to message.contentType,
            "content" to obj("data" to server.uploads.withAddresses(message.content, base), "version" to 1),
            "parent_message" to if (withParent) message.parentId?.let { id ->
                conversation.messages.firstOrNull { it.internalId == id }?.let { render(it, base, withParent = false) }
            } else null,
            "events" to obj("read_users" to arr(readers)),
            "sender_info" to obj(
                "sender_client_id" to message.sender.clientId,
                "sender_id" to message.sender.userId,
                "sender_info_id" to message.sender.role,
                "sender_image" to message.sender.photoUrl,
                "sender_name" to message.sender.name,
                // Sent as another identity: still the user's own message, headed with that identity's name.
                "header_text" to message.sentAs?.let { text(server.auth.users[message.sender.userId]?.identities?.get(it)) },
                "designation" to message.sender.designation
            )
        )
    }

    /** Lets the bot (or, after the hand-over, the agent) answer; input null starts the bot's flow. */
    fun respond(conversationId: String, input: Input?) {
        turns.execute {
            try {
                val outputs = synchronized(server.lock) {
                    val conversation = byId[conversationId] ?: return@execute
                    val reader = if (conversation.status == "chat") conversation.agent ?: flow.agent else flow.bot
                    markRead(conversation, reader)
                    when {
                        input == null -> flow.start(conversation)
                        conversation.status == "bot" -> flow.onInput(conversation, input)
                        conversation.status == "chat" -> flow.agentReply(conversation, input)
                        else -> emptyList()
                    }
                }
                deliver(conversationId, outputs)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Posts each step; a message comes after the sender's typing start and before its typing end. */
    private fun deliver(conversationId: String, outputs: List<Output>) {
        for (output in outputs) {
            val conversation = synchronized(server.lock) { byId[conversationId] } ?: return
            if (output is Output.Say) {
                typing(conversation, output.sender, "start")
                Thread.sleep(flow.typingMillis)
            }
            synchronized(server.lock) {
                when (output) {
                    is Output.Say -> if (conversation.status != "resolved" || output.sender.role != "agent") {
                        post(conversation, output.sender, output.contentType, output.content)
                    }
                    is Output.Status -> changeStatus(conversation, output.status, output.note)
                    is Output.Act -> if (conversation.status != "resolved") server.broker.publishToUser(conversation.userId, "actions", output.actions)
                }
            }
            if (output is Output.Say) typing(conversation, output.sender, "end")
        }
    }

    private fun typing(conversation: Conversation, sender: Participant, type: String) =
        server.broker.publishToUser(
            conversation.userId,
            "typingEvents",
            obj("type" to type, "user_id" to sender.userId, "client_id" to sender.clientId, "name" to sender.name)
        )

    /** The reader reads the user's unread messages; each gets a blue tick. */
    private fun markRead(conversation: Conversation, reader: Participant) {
        conversation.messages.filter { it.sender.role == "user" && !it.readBy.containsKey(reader.key) }.forEach {
            it.readBy[reader.key] = System.currentTimeMillis()
            server.broker.publishToUser(conversation.userId, "blueTickMessages", obj("internal_message_id" to it.internalId))
        }
    }

    /** bot -> chat (an agent joins) -> resolved (CSAT asked); each change is posted and published. */
    fun changeStatus(conversation: Conversation, status: String, note: String) {
        if (conversation.status == status) return
        conversation.status = status
        when (status) {
            "chat" -> {
                conversation.agent = flow.agent
                conversation.node = null
                presence(conversation, flow.agent, true)
            }
            "resolved" -> {
                conversation.resolvedAt = System.currentTimeMillis()
                conversation.node = null
                conversation.agent?.let { presence(conversation, it, false) }
            }
        }
        post(conversation, system, "system", obj("content" to note))
        publishSession(conversation)
    }

    private fun presence(conversation: Conversation, participant: Participant, online: Boolean) =
        server.broker.publish(
            server.broker.presenceTopic(conversation.id, participant.userId),
            "event",
            obj("status" to if (online) 1 else 0, "last_seen_time" to System.currentTimeMillis())
        )

    private fun dateText(millis: Long?): String =
        millis?.let { "on " + SimpleDateFormat("d MMM, h:mm a", Locale.ENGLISH).format(Date(it)) } ?: ""

    /** An email attachment's kind: IMAGE, VIDEO, AUDIO, PDF, CSV, TEXT or DOCUMENT. */
    private fun emailType(file: StoredFile): String = when {
        file.kind != "document" -> file.kind.uppercase()
        file.contentType == "application/pdf" || file.name.endsWith(".pdf", ignoreCase = true) -> "PDF"
        file.contentType == "text/csv" || file.name.endsWith(".csv", ignoreCase = true) -> "CSV"
        file.contentType.startsWith("text/") -> "TEXT"
        else -> "DOCUMENT"
    }

    private fun escape(value: String) = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private companion object {
        /** The identity sheet's list snippet and the snippet type of its rows. */
        const val IDENTITIES = "identities"
        const val RADIO_ROWS = "radio_button_snippet_type_3"
    }
}

/** Ends a call with a prepared reply (e.g. an error that carries the session). */
class ReplyException(val reply: Reply) : Exception()
