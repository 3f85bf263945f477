/*
 * Turns a multi-item selection snippet into the parts a chat message sends: a component id, a
 * serialized list of selected items, and a text body. An item counts as selected when its updated
 * count is positive; the payload also needs a non-empty id, while the text body does not. The
 * payload methods write into the caller's map and leave it as it was when they have nothing to
 * add.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.response.ChatMultiItemSelectionSnippetContent
import com.zomato.chatsdk.chatcorekit.network.response.ChatSnippetResponseData
import com.zomato.chatsdk.chatcorekit.network.response.ChatTextSnippetType3Response
import com.zomato.chatsdk.chatcorekit.network.response.ItemSelectionBottomSheetComponentResponse
import com.zomato.chatsdk.chatcorekit.utils.dataClassToString
import com.zomato.chatsdk.utils.helpers.BuilderSnippetPayloadMap
import com.zomato.chatsdk.utils.helpers.ItemSelectionMap
import com.zomato.ui.lib.organisms.snippets.models.SnippetItemListResponse

object ItemSelectionPayloadHelper {

    // Placeholders substituted in the per-item line template.
    @JvmField
    val PLACEHOLDERS = arrayOf("\${message}", "\${title}", "\${stepper_count}")

    @JvmStatic
    fun addComponentId(additionalPayload: LinkedHashMap<String, String>, snippet: ChatSnippetResponseData) {
        val snippetData = snippet.snippetData
        // Only these four snippet types add component_id_1; any other type, or a null snippet id,
        // leaves the map unchanged.
        when (snippetData) {
            is ChatTextSnippetType3Response,
            is ItemSelectionBottomSheetComponentResponse,
            is SnippetItemListResponse,
            is ChatMultiItemSelectionSnippetContent -> {
                val id = snippet.id
                if (id != null) {
                    additionalPayload["component_id_1"] = id
                }
            }
        }
    }

    /**
     * Collects the selected items (updated count > 0 and a non-empty id) of [content] and puts
     * them, serialized, into [additionalPayload] under "additional_payload".
     */
    @JvmStatic
    fun addItemSelectionPayload(content: ChatMultiItemSelectionSnippetContent?, additionalPayload: LinkedHashMap<String, String>) {
        val selectedItems = ArrayList<ItemSelectionMap>()
        content?.sections?.forEach { section ->
            section?.items?.forEach { item ->
                val itemId = item?.id
                val count = item?.updatedCount ?: 0
                // Zero, negative or missing counts and null or empty ids are skipped.
                if (itemId != null && itemId.isNotEmpty() && count > 0) {
                    selectedItems.add(ItemSelectionMap(itemId, count, item?.title, item?.subtitle, item?.subtitle2))
                }
            }
        }
        // If serialization yields null, the method returns without writing anything, so an earlier
        // additional_payload value is kept.
        val jsonPayload = dataClassToString(BuilderSnippetPayloadMap(selectedItems)) ?: return
        additionalPayload["additional_payload"] = jsonPayload
    }

    /**
     * Builds the text message from [templateString] and [content], using [accumulatedMessage] as the base.
     */
    @JvmStatic
    fun buildMessageText(
        templateString: String?,
        content: ChatMultiItemSelectionSnippetContent,
        accumulatedMessage: String?
    ): String? {
        // The accumulated message is kept only when the template asks for it with ${message}.
        val baseMessage = if (templateString?.contains("\${message}") == true) (accumulatedMessage ?: "") else ""
        // For example, "${message}${stepper_count} x ${title}" becomes the per-item line
        // "${stepper_count} x ${title}".
        val lineTemplate = templateString?.replace("\${message}", "") ?: ""

        val sectionStrings = mutableListOf<String>()
        content.sections?.forEach { section ->
            val lines = mutableListOf<String>()
            section?.items?.forEach { item ->
                if ((item?.updatedCount ?: 0) > 0) {
                    var line = lineTemplate
                    for (placeholder in PLACEHOLDERS) {
                        if (line.contains(placeholder)) {
                            val value = when (placeholder) {
                                "\${title}" -> item?.title?.text
                                "\${stepper_count}" -> item?.updatedCount?.toString()
                                else -> null
                            }
                            // A null title leaves its placeholder text in the line.
                            if (value != null) line = line.replace(placeholder, value)
                        }
                    }
                    lines.add(line)
                }
            }
            // Sections with no counted items add nothing, so no empty lines appear between
            // sections.
            if (lines.isNotEmpty()) sectionStrings.add(lines.joinToString("\n"))
        }
        val finalMessage = sectionStrings.joinToString("\n")

        var resultText = baseMessage
        if (!finalMessage.isNullOrBlank()) {
            // Trace: accumulated "Order", Tea with count 2 and Cake with count 0 give "Order", a
            // blank line, then "2 x Tea".
            if (resultText.isNotBlank()) resultText += "\n\n"
            resultText += finalMessage
        }

        // Returns null instead of a blank string when there is neither base text nor any item
        // line.
        return resultText.takeIf { it.isNotBlank() }
    }

}
