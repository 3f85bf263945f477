/*
 * Renders a journey response message as a chat bubble whose placeholder row is rebuilt from the
 * message's curated snippet list on every bind. setData clears the placeholder and restores the
 * layout params captured at construction. It then adds one child view for each supported snippet
 * type, logging a render event for each one and an unsupported event for anything else, before
 * handing the data to the base bubble. Media carousel snippets widen the placeholder, which is why
 * the original params are kept and reapplied first. A message with no snippet list is only logged,
 * and the base bubble is not given the data.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.JourneyResponseMessageBubbleData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.snippets.data.ChatMediaCarouselSnippetData
import com.zomato.chatsdk.chatuikit.snippets.data.ChatTextSnippetType3Data

class JourneyResponseMessageBubble @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    private val interaction: JourneyResponseMessageBubbleInteraction? = null
) : BaseChatBubble(ctx, attrs, defStyleAttr, defStyleRes, interaction) {
    /**
     * Nullable lookup: if the layout has no placeholder, every placeholder call below is skipped
     * and no snippets appear.
     */
    private val responsePlaceholder: LinearLayout? = findViewById(R.id.layout_placeholder)

    /**
     * Captured once at construction so that each bind can undo the fixed width a previous carousel
     * set; later binds assign new params objects rather than changing this one.
     */
    private val placeholderDefaultLayoutParams = responsePlaceholder?.layoutParams

    private var data: JourneyResponseMessageBubbleData? = null

    /**
     * Input of any other type, or null, is ignored entirely, which leaves the previous binding on
     * screen.
     */
    override fun setData(bubbleData: BaseBubbleData?) {
        (bubbleData as? JourneyResponseMessageBubbleData)?.let {
            this.data = it
            // A bubble can be rebound with new data, so the old snippet views must be removed
            // before new ones are added.
            responsePlaceholder?.removeAllViews()
            placeholderDefaultLayoutParams?.let { responsePlaceholder?.layoutParams = it }

            this.data?.curatedSnippets?.let { snippetList ->
                snippetList.forEach { snippetData ->
                    when (snippetData) {
                        is ChatTextSnippetType3Data -> {
                            val compView = ChatTextSnippetType3(context, null, 0, null)
                            compView.setData(snippetData)
                            // Text snippets take only the size of their own content.
                            compView.layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            responsePlaceholder?.addView(compView)
                            // Missing ids are sent as empty strings so the event map never holds
                            // nulls; the same rule holds for every event in this method.
                            ChatUiKit.trackJumboEventWithTableName("JOURNEY_RESPONSE_MESSAGE_COMPONENT_RENDERED", ChatUiKit.oneSupportEventsTableName, hashMapOf("component_id" to (snippetData.componentId ?: ""),
                                "component_type" to "text_snippet_type_3",
                                "message_id" to (this.data?.messageId ?: ""),
                                "internal_message_id" to (this.data?.internalMessageId ?: "" ),
                                "chat_session_id" to (this.data?.messageSessionId ?: "")))
                        }

                        is ChatMediaCarouselSnippetData -> {
                            val compView = ChatMediaCarouselSnippet(context, null, 0, 0, null)
                            compView.setData(snippetData)
                            val mediaCarouselLayoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            // The placeholder gets a fixed width from
                            // getMaxPlaceholderWidthInPixels so the MATCH_PARENT carousel has a
                            // bounded width to fill; that width stays for the rest of this bind,
                            // including any later text snippets.
                            responsePlaceholder?.layoutParams = LinearLayout.LayoutParams(
                                getMaxPlaceholderWidthInPixels(),
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            responsePlaceholder?.addView(compView, mediaCarouselLayoutParams)
                            ChatUiKit.trackJumboEventWithTableName("JOURNEY_RESPONSE_MESSAGE_COMPONENT_RENDERED", ChatUiKit.oneSupportEventsTableName, hashMapOf("component_id" to (snippetData.componentId ?: ""),
                                "component_type" to "chat_media_carousel_snippet",
                                "message_id" to (this.data?.messageId ?: ""),
                                "internal_message_id" to (this.data?.internalMessageId ?: "" ),
                                "chat_session_id" to (this.data?.messageSessionId ?: "")))
                        }

                          else -> {
                            // Type not supported, Ignore snippet but log issue
                            ChatUiKit.trackJumboEventWithTableName("UNSUPPORTED_JOURNEY_RESPONSE_MESSAGE_COMPONENT", ChatUiKit.oneSupportEventsTableName, hashMapOf("message_id" to (this.data?.messageId ?: ""),
                                "internal_message_id" to (this.data?.internalMessageId ?: "" ),
                                "chat_session_id" to (this.data?.messageSessionId ?: "") ))
                        }
                    }
                }
                // This also runs for an empty but non-null list, which yields a bubble with no
                // snippets and no events.
                super.setData(this.data)
            } ?: run {
                // Reached only when curatedSnippets is null; the let block above always yields
                // Unit, so it never falls through to here.
                ChatUiKit.trackJumboEventWithTableName("EMPTY_JOURNEY_RESPONSE_MESSAGE", ChatUiKit.oneSupportEventsTableName, hashMapOf(
                    "message_id" to (this.data?.messageId ?: ""),
                    "internal_message_id" to (this.data?.internalMessageId ?: ""),
                    "chat_session_id" to (this.data?.messageSessionId ?: "")))
            }
        }
    }

    companion object

    /**
     * Adds no callbacks of its own; the instance is passed straight to the base bubble.
     */
    interface JourneyResponseMessageBubbleInteraction : BaseChatBubbleInteraction
}
