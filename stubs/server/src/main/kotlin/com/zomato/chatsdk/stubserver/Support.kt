// Stand-in for the chat/support backend the SDK talks to over HTTP and MQTT (not to be had here): feedback,
// callbacks and tickets. CSAT forms, their rating pictures and answers of resolved chats and of other feedback
// requests (csat.json); callback requests that wait, get called and end on timers, can be cancelled and asked
// again (callback.json), with each change published as "callbackSession"; the new-ticket form (ticket-form.json)
// and raising a ticket, which opens a conversation with an agent.
package com.zomato.chatsdk.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.awt.BasicStroke
import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

class FeedbackRequest(val id: String, val userId: String, val subject: String) {
    var answer: JsonObject? = null
}

class Callback(val id: String, val userId: String, val orderId: String?, val requestedAt: Long, val callAt: Long) {
    var status = "requested"
    var startedAt: Long? = null
    var endedAt: Long? = null
    var feedbackId: String? = null
    var base = ""
}

class Ticket(val id: String, val userId: String, val conversationId: String, val answers: JsonArray, val createdAt: Long)

class Support(private val server: ChatServer) : Endpoints {

    private val csat = loadData("csat.json")
    private val callbackConfig = loadData("callback.json")
    private val ticketForm = loadData("ticket-form.json")
    private val feedbackRequests = LinkedHashMap<String, FeedbackRequest>()
    private val callbacks = ArrayList<Callback>()
    private val tickets = ArrayList<Ticket>()
    private var callbackSeq = 500
    /** Callback timers in seconds; tests shorten them through console/callbacks/timers. */
    private var waitSeconds = callbackConfig.long("wait_seconds")!!
    private var callSeconds = callbackConfig.long("call_seconds")!!
    private var ticketSeq = 1000

    override fun routes(server: ChatServer) {
        server.route("GET", "csat/form") { call ->
            val conversation = server.conversations.conversationOf(call)
            val open = conversation.status == "resolved" && conversation.csat == null
            Reply.json(obj("feedback" to feedbackForm(conversation.csat, call.base), "should_show_csat" to open))
        }
        server.route("POST", "csat/submit") { submitConversationCsat(it) }
        server.route("GET", "feedback/form") { call ->
            val request = ownFeedbackRequest(call, call.query["feedback_id"])
            Reply.json(obj("feedback" to feedbackForm(request.answer, call.base), "should_show_csat" to (request.answer == null)))
        }
        server.route("GET", "csat/rating.png", open = true) { call -> ratingImage(call.query["selected"] == "1") }
        server.route("POST", "feedback/submit") { call ->
            val request = ownFeedbackRequest(call, call.json.str("feedback_id"))
            if (request.answer != null) throw BadRequest("Feedback ${request.id} was already given")
            request.answer = checkedAnswer(call.json)
            Reply.json(JsonObject())
        }
        server.route("GET", "console/feedback", open = true) {
            Reply.json(arr(feedbackRequests.values.map { obj("feedback_id" to it.id, "user_id" to it.userId, "subject" to it.subject, "answer" to it.answer) }))
        }
        server.route("GET", "console/callbacks", open = true) {
            Reply.json(arr(callbacks.map { obj("callback_id" to it.id, "user_id" to it.userId, "order_id" to it.orderId, "status" to it.status) }))
        }
        // {"wait_seconds", "call_seconds"} for later callbacks; a missing value goes back to callback.json.
        server.route("POST", "console/callbacks/timers", open = true) { call ->
            waitSeconds = call.json.long("wait_seconds") ?: callbackConfig.long("wait_seconds")!!
            callSeconds = call.json.long("call_seconds") ?: callbackConfig.long("call_seconds")!!
            Reply.json(obj("wait_seconds" to waitSeconds, "call_seconds" to callSeconds))
        }
        server.route("POST", "callback/session") { createCallback(it) }
        server.route("POST", "callback/cancel") { cancelCallback(it) }
        server.route("POST", "callback/call-again") { callAgain(it) }
        server.route("GET", "ticket/form") { call ->
            val open = tickets.count { it.userId == call.user.id && server.conversations.find(it.conversationId)?.status != "resolved" }
            Reply.json(obj("form" to obj(
                "forms" to ticketForm.arrOf("forms"),
                "header_data" to obj(
                    "title" to text(ticketForm.str("title")),
                    "subtitle" to text(if (open == 0) ticketForm.str("subtitle") else "You have $open open ticket(s)")
                ),
                "footer" to obj("right_button" to button(ticketForm.str("submit")!!))
            )))
        }
        server.route("POST", "ticket/raiseTicket") { raiseTicket(it) }
    }

    // Feedback.

    /** The CSAT form of csat.json; with an answer, the rating it picked is marked selected. */
    fun feedbackForm(answer: JsonObject?, base: String): JsonObject {
        val ratings = csat.arrOf("ratings").objects().map { rating ->
            val picked = answer?.int("rating_id") == rating.int("id")
            val answered = if (picked) answer!!.arrOf("questionnaire").objects() else emptyList()
            obj(
                "id" to rating.int("id"),
                "feedback_rating_id" to "rating_${rating.int("id")}",
                "rating" to rating.int("rating"),
                "rating_name" to rating.str("name"),
                "selected_data" to base + "csat/rating.png?selected=1",
                "un_selected_data" to base + "csat/rating.png?selected=0",
                "questions" to arr(rating.arrOf("questions").objects().map { question ->
                    val given = answered.firstOrNull { it.int("question_id") == question.int("id") }
                    val selectedTags = given?.arrOf("selected_tag_ids")?.map { it.asInt }?.toSet() ?: emptySet()
                    obj(
                        "question_id" to question.int("id"),
                        "question" to question.str("question"),
                        "mandatory" to question.bool("mandatory"),
                        "question_type" to question.str("type"),
                        "place_holder" to question.str("placeholder"),
                        "char_limit" to question.int("char_limit"),
                        "text_answer" to given?.str("text_answer"),
                        "options" to arr(question.arrOf("tags").objects().map { tag ->
                            obj("id" to tag.int("id"), "tag" to tag.str("tag"), "selected" to (tag.int("id") in selectedTags))
                        })
                    )
                })
            )
        }
        return obj(
            "rating_title" to csat.str("rating_title"),
            "selection_type" to csat.str("selection_type"),
            "questionnaire" to arr(ratings),
            "selected_feedback_rating" to ratings.firstOrNull { answer != null && it.int("id") == answer.int("rating_id") },
            "bottom_button" to button(csat.str("submit")!!),
            "submit_success_popup" to obj("title" to text(csat.str("thanks")), "positiveAction" to button(csat.str("done")!!)),
            "form_title" to csat.str("form_title"),
            "questionnaire_title" to csat.str("questionnaire_title")
        )
    }

    /** The picture of a rating in the form: a star, filled when the rating is the one picked. */
    private fun ratingImage(selected: Boolean): Reply {
        System.setProperty("java.awt.headless", "true")
        val picture = BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB)
        val g = picture.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        val corners = (0 until 10).map { i -> (if (i % 2 == 0) 44.0 else 18.0) to Math.PI / 5 * i - Math.PI / 2 }
        val xs = corners.map { (r, a) -> (48 + r * Math.cos(a)).toInt() }.toIntArray()
        val ys = corners.map { (r, a) -> (52 + r * Math.sin(a)).toInt() }.toIntArray()
        g.color = if (selected) Color(0xF5, 0xB0, 0x1A) else Color(0xB0, 0xB0, 0xB0)
        g.stroke = BasicStroke(4f)
        if (selected) g.fillPolygon(xs, ys, 10) else g.drawPolygon(xs, ys, 10)
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(picture, "png", out)
        return Reply.bytes(out.toByteArray(), "image/png")
    }

    /** A SubmitCSAT checked against the form: a known rating and every mandatory question of it answered. */
    private fun checkedAnswer(body: JsonObject): JsonObject {
        val ratingId = body.int("rating_id") ?: throw BadRequest("rating_id missing")
        val rating = csat.arrOf("ratings").objects().firstOrNull { it.int("id") == ratingId } ?: throw BadRequest("Unknown rating $ratingId")
        val given = body.arrOf("questionnaire").objects()
        rating.arrOf("questions").objects().forEach { question ->
            val answer = given.firstOrNull { it.int("question_id") == question.int("id") }
            val tagIds = question.arrOf("tags").objects().mapNotNull { it.int("id") }.toSet()
            val picked = answer?.arrOf("selected_tag_ids")?.map { it.asInt } ?: emptyList()
            if (picked.any { it !in tagIds }) throw BadRequest("Unknown tag for question ${question.int("id")}")
            val answered = picked.isNotEmpty() || !answer?.str("text_answer").isNullOrBlank()
            if (question.bool("mandatory") == true && !answered) throw BadRequest("\"${question.str("question")}\" needs an answer")
        }
        return obj("rating_id" to ratingId, "feedback_rating_id" to body.str("feedback_rating_id"), "questionnaire" to arr(given), "at" to System.currentTimeMillis())
    }

    private fun submitConversationCsat(call: Call): Reply {
        val conversation = server.conversations.conversationOf(call, call.json.str("conversation_id"))
        if (conversation.status != "resolved") throw BadRequest("Feedback is asked once the chat is resolved")
        if (conversation.csat != null) throw BadRequest("Feedback for this chat was already given")
        val answer = checkedAnswer(call.json)
        conversation.csat = answer
        val rating = csat.arrOf("ratings").objects().first { it.int("id") == answer.int("rating_id") }
        server.conversations.postSystem(conversation, "You rated this chat ${rating.int("rating")}/5 (${rating.str("name")}). ${csat.str("thanks")}")
        val session = server.conversations.sessionJson(conversation, call.base)
        server.broker.publishToUser(conversation.userId, "session", session)
        return Reply.json(obj("session_info" to session))
    }

    private fun ownFeedbackRequest(call: Call, id: String?): FeedbackRequest {
        val request = feedbackRequests[call.need(id, "feedback_id")] ?: throw BadRequest("Unknown feedback $id", 404)
        if (request.userId != call.user.id) throw BadRequest("Feedback $id is not yours", 403)
        return request
    }

    // Callbacks.

    /** Gets the user's live callback for the order, or makes one; "restart" always asks for a new call. */
    private fun createCallback(call: Call): Reply {
        val orderId = call.json.str("order_id")
        val live = callbacks.lastOrNull { it.userId == call.user.id && it.orderId == orderId && it.status in LIVE }
        val callback = if (live != null && call.json.str("action_type") != "restart") live else {
            live?.let { finishCallback(it, "cancelled") }
            newCallback(call.user, orderId)
        }
        callback.base = call.base
        return Reply.json(obj("callback_session" to callbackJson(callback)))
    }

    private fun cancelCallback(call: Call): Reply {
        val callback = callbacks.lastOrNull { it.userId == call.user.id && it.status == "requested" } ?: throw BadRequest("No callback waiting to be cancelled")
        callback.base = call.base
        finishCallback(callback, "cancelled")
        return Reply.json(obj("callback_session" to callbackJson(callback)))
    }

    private fun callAgain(call: Call): Reply {
        val last = callbacks.lastOrNull { it.userId == call.user.id } ?: throw BadRequest("No callback to repeat")
        if (last.status in LIVE) throw BadRequest("A call is already ${last.status}")
        val callback = newCallback(call.user, last.orderId)
        callback.base = call.base
        return Reply.json(obj("callback_session" to callbackJson(callback)))
    }

    private fun newCallback(user: User, orderId: String?): Callback {
        val now = System.currentTimeMillis()
        val wait = waitSeconds
        val callback = Callback("cb${++callbackSeq}", user.id, orderId, now, now + wait * 1000)
        callbacks.add(callback)
        server.scheduler.schedule({ advance(callback, "requested", "in_progress") }, wait, TimeUnit.SECONDS)
        return callback
    }

    /** The timers: requested -> in_progress after the wait, in_progress -> completed after the call. */
    private fun advance(callback: Callback, from: String, to: String): Unit = synchronized(server.lock) {
        if (callback.status != from) return
        if (to == "in_progress") {
            callback.status = to
            callback.startedAt = System.currentTimeMillis()
            server.scheduler.schedule({ advance(callback, "in_progress", "completed") }, callSeconds, TimeUnit.SECONDS)
            publish(callback)
        } else {
            finishCallback(callback, to)
        }
    }

    private fun finishCallback(callback: Callback, status: String) {
        callback.status = status
        callback.endedAt = System.currentTimeMillis()
        if (status == "completed") {
            val request = FeedbackRequest(server.newId("fb_", 9), callback.userId, "Callback ${callback.id}" + (callback.orderId?.let { " for order $it" } ?: ""))
            feedbackRequests[request.id] = request
            callback.feedbackId = request.id
            server.broker.publishToUser(callback.userId, "callbackAgainButton", callAgainButton())
        }
        publish(callback)
    }

    private fun publish(callback: Callback) = server.broker.publishToUser(callback.userId, "callbackSession", callbackJson(callback))

    private fun callAgainButton() = button(callbackConfig.str("call_again")!!, actionItem("call_again", null))

    fun callbackJson(callback: Callback): JsonObject {
        val texts = callbackConfig.objOf("texts")!!
        val agent = callbackConfig.objOf("agent")!!
        val now = System.currentTimeMillis()
        val values = mapOf(
            "agent_name" to agent.str("name")!!,
            "order_id" to (callback.orderId ?: "your order"),
            "minutes" to ((callback.callAt - now + 59_999) / 60_000).coerceAtLeast(0).toString(),
            "duration" to (((callback.endedAt ?: now) - (callback.startedAt ?: now)) / 1000).toString()
        )
        fun say(key: String) = text(fillTemplate(texts.str(key)!!, values))
        fun popup(key: String) = callbackConfig.objOf(key)!!.let { popup ->
            obj(
                "title" to text(popup.str("title")),
                "message" to text(popup.str("message")),
                "positiveAction" to button(popup.str("positive")!!),
                "neutralAction" to button(popup.str("negative")!!, type = "text")
            )
        }
        val status = callback.status
        val total = ((callback.callAt - callback.requestedAt) / 1000).toInt()
        return obj(
            "callback_status" to status,
            "header_data" to obj("title" to say("header"), "subtitle" to text("Request ${callback.id}")),
            "top_banner" to if (status == "requested") obj("status" to status, "id" to 1, "title" to say("banner")) else null,
            "timer_data" to if (status == "requested") obj(
                "middle_header_text" to say("timer"),
                "total_time" to total,
                "remaining_time" to ((callback.callAt - now) / 1000).toInt().coerceAtLeast(0)
            ) else null,
            "callback_status_text" to say(status),
            "callback_status_end_text" to if (status == "requested") say("requested_end") else null,
            "agent_details_data" to if (status == "in_progress" || status == "completed") obj(
                "agent_image" to image(agent.str("photo_url")),
                "agent_name" to text(agent.str("name")),
                "subtitle" to say(if (status == "completed") "agent_done" else "agent_calling"),
                "left_action_button" to button(callbackConfig.str("chat")!!, type = "text"),
                "right_action_button" to if (status == "completed") callAgainButton() else null
            ) else null,
            "callback_resolved_cta" to if (status == "completed" || status == "cancelled") obj("message" to say("${status}_cta"), "link" to say("again_link")) else null,
            "footer_button" to when (status) {
                "requested" -> obj("button" to button(callbackConfig.str("cancel")!!), "button_action" to chatAction("cancel_callback", null))
                "cancelled", "completed" -> obj("button" to button(callbackConfig.str("retry")!!), "button_action" to chatAction("retry_callback", null))
                else -> null
            },
            "cancel_popup" to popup("cancel_popup"),
            "callback_resolved_popup" to popup("resolved_popup")
        )
    }

    // Tickets.

    /**
     * {"data": [{"id", "response": {type, value | start_date, end_date | files, meta_data}}]}: every field the
     * form does not mark optional must be answered; the ticket opens a conversation held by an agent.
     */
    private fun raiseTicket(call: Call): Reply {
        val answers = call.json.arrOf("data").objects()
        val fields = ticketForm.arrOf("forms").objects().flatMap { it.arrOf("input_fields").objects() }
        val lines = ArrayList<String>()
        val attachments = ArrayList<JsonObject>()
        val radioGroups = fields.filter { it.str("type") == "radio_button_type_5" }.groupBy { it.objOf("content")?.str("parentId") ?: it.str("id")!! }
        fields.filter { it.str("type") != "radio_button_type_5" }.forEach { field ->
            val response = answers.firstOrNull { it.str("id") == field.str("id") }?.objOf("response")
            val title = field.objOf("title")?.str("text") ?: field.str("id")!!
            val shown = when (field.str("type")) {
                "text" -> response?.str("value")?.takeIf { it.isNotBlank() }
                "date-range" -> response?.let { "${it.str("start_date")} to ${it.str("end_date")}" }
                "media" -> response?.arrOf("files")?.objects()?.takeIf { it.isNotEmpty() }?.let { files ->
                    attachments.addAll(files)
                    "${files.size} file(s)"
                }
                else -> response?.str("value")
            }
            if (shown == null && field.bool("is_optional") != true) throw BadRequest("\"$title\" needs an answer")
            shown?.let { lines.add("$title: $it") }
        }
        radioGroups.forEach { (group, radios) ->
            val picked = radios.firstNotNullOfOrNull { radio ->
                val radioId = radio.objOf("content")?.str("id")
                answers.firstOrNull { it.str("id") == radioId }?.objOf("response")?.str("value")
            }
            if (picked == null && radios.none { it.bool("is_optional") == true }) throw BadRequest("Pick a value for $group")
            picked?.let { lines.add("${group.replaceFirstChar { it.uppercase() }}: $it") }
        }
        val conversations = server.conversations
        val conversation = conversations.create(call.user, "ticket", call.base, startBot = false)
        val ticket = Ticket("T-${++ticketSeq}", call.user.id, conversation.id, arr(answers), System.currentTimeMillis())
        tickets.add(ticket)
        conversation.ticketId = ticket.id
        val user = conversations.userParticipant(call.user)
        conversations.post(conversation, user, "text", BotFlow.textContent(lines.joinToString("\n")))
        attachments.forEach { entry ->
            val file = server.uploads.finishUpload(call.user, entry)
            val content = when (file.kind) {
                "image", "video" -> obj("file_id" to file.id, "key" to file.key)
                "audio" -> obj("file_id" to file.id, "key" to file.key, "audio_attributes" to obj("duration" to entry.objOf("metadata")?.int("duration")))
                else -> obj("file_id" to file.id, "key" to file.key, "metadata" to obj("size" to file.bytes.size), "document_attributes" to obj("display_file_name" to file.shownName(entry)))
            }
            conversations.post(conversation, user, file.kind, content)
        }
        conversations.changeStatus(conversation, "chat", "Ticket ${ticket.id} raised. ${conversations.flow.agent.name} will look into it.")
        conversations.respond(conversation.id, Input(text = lines.firstOrNull()))
        return Reply.json(obj("conversation_id" to conversation.id, "ticket_id" to ticket.id))
    }

    private companion object {
        val LIVE = setOf("requested", "in_progress")
    }
}
