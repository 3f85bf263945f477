// Stand-in for the chat/support backend the SDK talks to over HTTP and MQTT (not to be had here): the bot and the
// agent. The bot walks the flow in bot-flow.json (greeting with options, option -> next node, questions whose
// answers it records, item selection pages, a hand-over to an agent, resolution with a CSAT request); after the
// hand-over the agent of the same file answers until the user closes the chat. Both only decide what to say;
// Conversations posts it, with typing events first.
package com.zomato.chatsdk.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** What the user gave the bot or the agent: typed text, a picked option, item counts, files. */
class Input(
    val text: String? = null,
    val optionValue: String? = null,
    val optionId: Long? = null,
    val itemCounts: Map<String, Int>? = null,
    val fileCount: Int = 0
)

/** One step of a reply. */
sealed class Output {
    class Say(val sender: Participant, val contentType: String, val content: JsonObject) : Output()
    class Status(val status: String, val note: String) : Output()
    /** Chat actions for the user's screen (e.g. quick reply pills), sent over MQTT. */
    class Act(val actions: JsonArray) : Output()
}

class BotFlow(private val data: JsonObject, private val itemPages: JsonObject) {

    val bot: Participant = participant(data.objOf("bot")!!, "bot")
    val agent: Participant = participant(data.objOf("agent")!!, "agent")

    /** How long the bot or agent "types" before each message (ms). */
    val typingMillis: Long = data.long("typing_millis") ?: 800
    private val nodes = data.objOf("nodes")!!
    private val agentTexts = data.objOf("agent")!!

    /** The greeting and whatever follows it until the first question. */
    fun start(conversation: Conversation): List<Output> = enter(conversation, data.str("start")!!)

    /** The bot's answer to the user while it holds the conversation. */
    fun onInput(conversation: Conversation, input: Input): List<Output> {
        val nodeId = conversation.node ?: return enter(conversation, data.str("start")!!)
        val node = nodes.objOf(nodeId)!!
        // The node's quick reply pills go away once the user answered.
        if (node.has("pills")) return listOf(Output.Act(arr(chatAction("quick_reply_pills", obj("status" to "hidden"))))) + onNode(conversation, nodeId, node, input)
        return onNode(conversation, nodeId, node, input)
    }

    private fun onNode(conversation: Conversation, nodeId: String, node: JsonObject, input: Input): List<Output> {
        node.arrOf("options").objects().takeIf { it.isNotEmpty() }?.let { options ->
            val picked = options.firstOrNull { option ->
                (input.optionValue != null && (option.str("value") == input.optionValue || option.str("id") == input.optionValue)) ||
                    (input.optionId != null && option.long("id") == input.optionId)
            } ?: input.text?.trim()?.trimEnd('.', '!', '?')?.lowercase()?.takeIf { it.isNotEmpty() }?.let { typed ->
                // The label itself, the option's value, or its number in the list.
                options.firstOrNull { it.str("label")!!.lowercase().trimEnd('.', '!', '?') == typed || it.str("value") == typed }
                    ?: typed.toIntOrNull()?.let { options.getOrNull(it - 1) }
            }
            if (picked == null) return listOf(say(data.str("not_understood")!!, conversation)) + ask(conversation, nodeId, node)
            node.str("answer")?.let { conversation.answers[it] = picked.str("label")!! }
            return enter(conversation, picked.str("next")!!)
        }
        // A journey page: the component tapped (or its label typed).
        node.objOf("journey")?.let { journey ->
            val choices = journey.arrOf("choices").objects()
            val typed = input.text?.trim()?.lowercase()
            val picked = choices.firstOrNull { it.str("id") == input.optionValue } ?: choices.firstOrNull { it.str("label")!!.lowercase() == typed }
                ?: return listOf(say(data.str("not_understood")!!, conversation)) + ask(conversation, nodeId, node)
            node.str("answer")?.let { conversation.answers[it] = picked.str("label")!! }
            return enter(conversation, node.str("next")!!)
        }
        // A radio option: the value of the picked row (or its label typed).
        node.objOf("radio")?.let { radio ->
            val choices = radio.arrOf("choices").objects()
            val typed = input.text?.trim()?.lowercase()
            val picked = choices.firstOrNull { it.str("value") == input.optionValue } ?: choices.firstOrNull { it.str("label")!!.lowercase() == typed }
                ?: return listOf(say(data.str("not_understood")!!, conversation)) + ask(conversation, nodeId, node)
            node.str("answer")?.let { conversation.answers[it] = picked.str("label")!! }
            return enter(conversation, node.str("next")!!)
        }
        // Stepper options: how many of each, by option value.
        node.objOf("steppers")?.let { steppers ->
            val counts = input.itemCounts?.filterValues { it > 0 }
            val choices = steppers.arrOf("choices").objects().filter { counts?.containsKey(it.str("value")) == true }
            if (choices.isEmpty()) return listOf(say(data.str("pick_items")!!, conversation)) + ask(conversation, nodeId, node)
            node.str("answer")?.let { key -> conversation.answers[key] = choices.joinToString(", ") { "${counts!![it.str("value")]} x ${it.str("label")}" } }
            return enter(conversation, node.str("next")!!)
        }
        node.str("item_selection")?.let { pageId ->
            val counts = input.itemCounts?.filterValues { it > 0 }
            if (counts.isNullOrEmpty()) return listOf(say(data.str("pick_items")!!, conversation)) + ask(conversation, nodeId, node)
            conversation.itemSelections[pageId] = counts
            node.str("answer")?.let { conversation.answers[it] = describeItems(pageId, counts) }
            return enter(conversation, node.str("next")!!)
        }
        val answer = input.text?.trim()?.takeIf { it.isNotEmpty() } ?: if (input.fileCount > 0) "${input.fileCount} attachment(s)" else ""
        val pattern = node.str("pattern")
        if (answer.isEmpty() || (pattern != null && !Regex(pattern).matches(answer))) {
            return listOf(say(node.str("invalid") ?: data.str("not_understood")!!, conversation))
        }
        node.str("answer")?.let { conversation.answers[it] = answer }
        return enter(conversation, node.str("next")!!)
    }

    /** The agent's answer: it closes the chat on a closing word, otherwise it acknowledges what it read. */
    fun agentReply(conversation: Conversation, input: Input): List<Output> {
        val typed = input.text?.lowercase() ?: ""
        if (agentTexts.arrOf("close_words").any { typed.contains(it.asString) }) {
            return listOf(
                Output.Say(agent, "text", textContent(fill(agentTexts.str("close")!!, conversation))),
                Output.Status("resolved", fill(data.str("resolved_note")!!, conversation))
            )
        }
        val values = mapOf("last_text" to (input.text ?: "${input.fileCount} attachment(s)"))
        return listOf(Output.Say(agent, "text", textContent(fill(agentTexts.str("reply")!!, conversation, values))))
    }

    /** The label of a component of the journey page the conversation waits on, if it has one of that id. */
    fun journeyLabel(conversation: Conversation, componentId: String): String? =
        conversation.node?.let { nodes.objOf(it)?.objOf("journey") }?.arrOf("choices")?.objects()?.firstOrNull { it.str("id") == componentId }?.str("label")

    /** The item selection page a node asks for, if it does. */
    fun itemPageOf(nodeId: String): String? = nodes.objOf(nodeId)?.str("item_selection")

    /** "2 x Item, 1 x Other" from the page's labels. */
    fun describeItems(pageId: String, counts: Map<String, Int>): String {
        val items = itemPages.objOf(pageId)?.arrOf("items")?.objects() ?: emptyList()
        return counts.entries.joinToString(", ") { (id, count) ->
            "$count x ${items.firstOrNull { it.str("id") == id }?.str("label") ?: id}"
        }
    }

    private fun enter(conversation: Conversation, nodeId: String): List<Output> {
        val outputs = ArrayList<Output>()
        var currentId: String? = nodeId
        while (currentId != null) {
            val node = nodes.objOf(currentId) ?: error("bot flow: no node $currentId")
            conversation.node = currentId
            when {
                node.bool("handover") == true -> {
                    node.str("text")?.let { outputs.add(say(it, conversation)) }
                    outputs.add(Output.Status("chat", fill(data.str("handover_note")!!, conversation)))
                    outputs.add(Output.Say(agent, "text", textContent(fill(agentTexts.str("join")!!, conversation))))
                    conversation.node = null
                    return outputs
                }
                node.bool("resolve") == true -> {
                    node.str("text")?.let { outputs.add(say(it, conversation)) }
                    outputs.add(Output.Status("resolved", fill(data.str("resolved_note")!!, conversation)))
                    conversation.node = null
                    return outputs
                }
                node.has("options") || node.has("item_selection") || node.has("answer") -> {
                    outputs.addAll(ask(conversation, currentId, node))
                    return outputs
                }
                else -> {
                    outputs.add(say(node.str("text")!!, conversation))
                    currentId = node.str("next")
                }
            }
        }
        conversation.node = null
        return outputs
    }

    /** A question: a bot question message with its options (or one option opening the item selection page). */
    private fun ask(conversation: Conversation, nodeId: String, node: JsonObject): List<Output> {
        val question = fill(node.str("text")!!, conversation)
        val options = node.arrOf("options").objects().map { option ->
            obj(
                "type" to "normal",
                "id" to option.long("id"),
                "value_id" to option.str("value"),
                "content" to obj("labels" to arr(text(option.str("label"))))
            )
        }.toMutableList()
        node.objOf("radio")?.let { radio ->
            val rows = radio.arrOf("choices").objects().map { choice ->
                obj(
                    "type" to "radio_button_snippet_type_8",
                    "radio_button_snippet_type_8" to obj(
                        "id" to choice.str("value"),
                        "title" to text(choice.str("label")),
                        "payload" to actionItem("bot_answer", choice.str("value"))
                    )
                )
            }
            options.add(
                obj(
                    "type" to "radio",
                    "id" to radio.long("id"),
                    "value_id" to nodeId,
                    "content" to obj("items" to arr(rows), "buttons" to arr(obj("button_data" to button(radio.str("button")!!))))
                )
            )
        }
        val buttons = JsonArray()
        node.objOf("steppers")?.let { steppers ->
            steppers.arrOf("choices").objects().forEach { choice ->
                options.add(
                    obj(
                        "type" to "stepper",
                        "id" to choice.long("id"),
                        "value_id" to choice.str("value"),
                        "content" to obj(
                            "labels" to arr(text(choice.str("label"))),
                            "action" to chatAction("stepper", obj("init_value" to 0, "min_value" to 0, "max_value" to choice.int("max")))
                        )
                    )
                )
            }
            buttons.add(obj("button_data" to button(steppers.str("button")!!)))
        }
        node.str("item_selection")?.let { pageId ->
            val page = itemPages.objOf(pageId) ?: error("bot flow: no item selection page $pageId")
            options.add(
                obj(
                    "type" to "normal",
                    "id" to 0,
                    "value_id" to pageId,
                    "content" to obj(
                        "labels" to arr(text(page.str("button"))),
                        "action" to chatAction(
                            "item_selection_v2",
                            obj("page_header" to text(page.str("title")), "api_params" to obj("page" to pageId))
                        )
                    )
                )
            )
        }
        // Quick reply pills under the question: each sends its text as the user's message.
        val pills = node.arrOf("pills").objects().map { pill ->
            obj("button" to button(pill.str("label")!!, type = "outline"), "action" to chatAction("text_message", obj("input_text" to pill.str("text"), "pill_id" to pill.int("id"))))
        }
        val showPills = if (pills.isEmpty()) emptyList() else listOf(Output.Act(arr(chatAction("quick_reply_pills", obj("status" to "visible", "pills" to arr(pills))))))
        // A journey page: its components post to this server's journey address when tapped.
        node.objOf("journey")?.let { journey ->
            val items = journey.arrOf("choices").objects().map { choice ->
                obj(
                    "id" to choice.str("id"),
                    "type" to "text_snippet_type_3",
                    "text_snippet_type_3" to obj(
                        "title_data" to text(choice.str("label")),
                        "click_action" to chatAction("api_call_on_tap", apiCallData(conversation.base + "bot/journey"))
                    ),
                    "form_data" to obj("type" to "text_snippet_type_3", "text_snippet_type_3" to obj("title_data" to text("\${title}")))
                )
            }
            val header = obj("type" to "text_snippet_type_3", "text_snippet_type_3" to obj("title_data" to text(question)))
            val page = obj("header" to header, "items" to arr(items), "journey_id" to journey.str("id"), "page_id" to nodeId)
            return listOf(Output.Say(bot, "interactive_journey", obj("dynamic_node_content" to page))) + showPills
        }
        if (options.isEmpty()) return listOf(say(question, conversation)) + showPills
        val content = obj(
            "ttl" to System.currentTimeMillis() + 24 * 3600 * 1000L,
            "view" to obj(
                "type" to nodeId,
                "content" to obj(
                    "labels" to arr(text(question)),
                    "buttons" to buttons.takeIf { it.size() > 0 },
                    "option_info" to obj("view" to "visible", "options" to arr(options))
                )
            )
        )
        return listOf(Output.Say(bot, "zia_bot_question", content)) + showPills
    }

    private fun say(template: String, conversation: Conversation) = Output.Say(bot, "text", textContent(fill(template, conversation)))

    private fun fill(template: String, conversation: Conversation, extra: Map<String, String> = emptyMap()): String {
        val values = HashMap<String, String>(conversation.answers)
        values["user_name"] = conversation.userName
        values["agent_name"] = agent.name
        values["bot_name"] = bot.name
        values["conversation_id"] = conversation.id
        values["answers"] = conversation.answers.entries.joinToString("; ") { "${it.key.replace('_', ' ')}: ${it.value}" }.ifEmpty { "nothing yet" }
        values["message_count"] = conversation.messages.count { it.sender.role == "user" }.toString()
        values.putAll(extra)
        return fillTemplate(template, values)
    }

    private fun participant(json: JsonObject, role: String) =
        Participant(json.str("user_id")!!, json.int("client_id")!!, json.str("name")!!, json.str("photo_url"), json.str("designation"), role)

    companion object {
        fun textContent(value: String): JsonObject = obj("content" to value)
    }
}
