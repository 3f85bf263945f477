/*
 * A chat bubble that shows a journey message's header content inside a placeholder layout, picking
 * the child view from the header data's runtime type, and logs an analytics event for each
 * outcome. setData takes only JourneyMessageBubbleData. It clears the placeholder, inserts a
 * ChatTextSnippetType3 or an AttachmentBubble at index 0, and sends a rendered, empty or
 * unsupported event to the one-support events table. It then hands the data to the base bubble.
 * The placeholder is looked up by id and sized once during construction, and a single interaction
 * object serves both the journey callback and, through a cast, attachment clicks.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.AttachmentBubbleData
import com.zomato.chatsdk.chatuikit.data.JourneyMessageBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.ZiaChildVisibility
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.snippets.data.ChatTextSnippetType3Data
import com.zomato.ui.atomiclib.utils.getDimensionPixelOffset

class JourneyMessageBubble @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    interaction: JourneyMessageBubbleInteraction? = null
) : ZiaBaseChatBubble(ctx, attrs, defStyleAttr, defStyleRes, interaction) {

    interface JourneyMessageBubbleInteraction : ZiaBaseChatBubble.ZiaBaseChatBubbleInteraction {
        /**
         * The default empty body lets implementers skip this callback.
         */
        fun onJourneyMessageTextSnippetType3Clicked(data: ChatTextSnippetType3Data?, internalMessageId: String?) {}
    }

    private val journeyInteraction: JourneyMessageBubbleInteraction? = interaction
    /**
     * Every use goes through a safe call, so if the view is absent nothing is added, but events
     * still fire and the base still gets the data.
     */
    private val journeyPlaceholder: LinearLayout? = findViewById(R.id.layout_placeholder)
    /**
     * Used as the left and top margin of whichever child is added, with no right or bottom margin.
     */
    private val miniSpacingPx = ctx.getDimensionPixelOffset(R.dimen.sushi_spacing_mini)

    init {
        journeyPlaceholder?.layoutParams = LinearLayout.LayoutParams(
            getMaxPlaceholderWidthInPixels(),
            LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    private var journeyData: JourneyMessageBubbleData? = null

    override fun setData(t: ZiaBaseChatBubbleDataInterface?) {
        // Any other data type is ignored: the previous content and journeyData stay as they were.
        if (t is JourneyMessageBubbleData) {
            journeyData = t
            // Clearing first keeps a rebound bubble from showing the previous message's child next
            // to the new one.
            journeyPlaceholder?.removeAllViews()
            val placeholderData = t.headerData

            // Null is tested first so the later `is` branches smart-cast placeholderData to the
            // concrete type.
            when {
                // Each payload turns a null id into an empty string, so every key is always
                // present. journeyData was just set, so the `?.` never short-circuits here.
                placeholderData == null -> {
                    // supplied placeholder data is null.
                    ChatUiKit.trackJumboEventWithTableName("EMPTY_JOURNEY_MESSAGE",
                        ChatUiKit.oneSupportEventsTableName,
                        hashMapOf(
                            MESSAGE_ID to (journeyData?.messageId ?: ""),
                            INTERNAL_MESSAGE_ID to (journeyData?.internalMessageId ?: ""),
                            PAGE_ID to (journeyData?.pageId ?: ""),
                            JOURNEY_ID to (journeyData?.journeyId ?: ""),
                            JOURNEY_VARIABLE_ID to (journeyData?.journeyVariableId ?: ""),
                            CHAT_SESSION_ID to (journeyData?.messageSessionId ?: ""))
                    )
                }
                placeholderData is ChatTextSnippetType3Data -> {
                    // A fresh view is built on every call rather than reused, which is why the
                    // placeholder is emptied above.
                    val textSnippet = ChatTextSnippetType3(context)
                    textSnippet.setData(placeholderData)
                    // The text snippet fills the placeholder width, while the attachment below
                    // only wraps its content.
                    textSnippet.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT).also {
                        it.setMargins(miniSpacingPx, miniSpacingPx, 0, 0)
                    }
                    // Index 0 puts the new child ahead of any view added to the placeholder
                    // afterwards.
                    journeyPlaceholder?.addView(textSnippet, 0)

                    // supplied placeholder data is type3.
                    ChatUiKit.trackJumboEventWithTableName("JOURNEY_MESSAGE_RENDERED",
                        ChatUiKit.oneSupportEventsTableName,
                            hashMapOf(
                            COMPONENT_ID to (placeholderData.componentId ?: ""),
                            COMPONENT_TYPE to "text_snippet_type_3",
                            MESSAGE_ID to (journeyData?.messageId ?: ""),
                                INTERNAL_MESSAGE_ID to (journeyData?.internalMessageId ?: ""),
                                PAGE_ID to (journeyData?.pageId ?: ""),
                            JOURNEY_ID to (journeyData?.journeyId ?: ""),
                            JOURNEY_VARIABLE_ID to (journeyData?.journeyVariableId ?: ""),
                            CHAT_SESSION_ID to (journeyData?.messageSessionId ?: ""))
                    )
                }
                placeholderData is AttachmentBubbleData -> {
                    // `as?` gives null when the journey interaction does not also implement
                    // AttachmentBubbleInteraction, and in that case the attachment gets no click
                    // callback.
                    val attachmentBubble = AttachmentBubble(context,
                        interaction = (journeyInteraction as? AttachmentBubble.AttachmentBubbleInteraction))
                    attachmentBubble.setData(placeholderData)
                    attachmentBubble.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT).also {
                        it.setMargins(miniSpacingPx, miniSpacingPx, 0, 0)
                    }
                    journeyPlaceholder?.addView(attachmentBubble, 0)

                    // supplied placeholder data is attachment bubble.
                    ChatUiKit.trackJumboEventWithTableName("JOURNEY_MESSAGE_RENDERED",
                        ChatUiKit.oneSupportEventsTableName,
                            hashMapOf(
                            COMPONENT_ID to (placeholderData.componentId ?: ""),
                            COMPONENT_TYPE to "email_message_snippet",
                            MESSAGE_ID to (journeyData?.messageId ?: ""),
                                INTERNAL_MESSAGE_ID to (journeyData?.internalMessageId ?: ""),
                                PAGE_ID to (journeyData?.pageId ?: ""),
                            JOURNEY_ID to (journeyData?.journeyId ?: ""),
                            JOURNEY_VARIABLE_ID to (journeyData?.journeyVariableId ?: ""),
                            CHAT_SESSION_ID to (journeyData?.messageSessionId ?: ""))
                    )
                }

                else -> {
                    // supplied placeholder type is not supported yet.
                    ChatUiKit.trackJumboEventWithTableName("UNSUPPORTED_JOURNEY_MESSAGE_COMPONENT",
                        ChatUiKit.oneSupportEventsTableName,
                        hashMapOf(
                            MESSAGE_ID to (journeyData?.messageId ?: ""),
                            INTERNAL_MESSAGE_ID to (journeyData?.internalMessageId ?: ""),
                            PAGE_ID to (journeyData?.pageId ?: ""),
                            JOURNEY_ID to (journeyData?.journeyId ?: ""),
                            JOURNEY_VARIABLE_ID to (journeyData?.journeyVariableId ?: ""),
                            CHAT_SESSION_ID to (journeyData?.messageSessionId ?: ""))
                    )
                }
            }
            // The base bubble always gets the new data. With null header data the empty-message
            // event fires as well. An unsupported header type still reaches the base.
            super.setData(t)
        }
    }

    // Track events data keys
    companion object {
        /**
         * Keys for the event maps built in setData. COMPONENT_ID and COMPONENT_TYPE appear only in
         * the rendered events.
         */
        const val COMPONENT_ID = "component_id"
        const val COMPONENT_TYPE = "component_type"
        const val MESSAGE_ID = "message_id"
        const val INTERNAL_MESSAGE_ID = "internal_message_id"
        const val PAGE_ID = "page_id"
        const val JOURNEY_ID = "journey_id"
        const val JOURNEY_VARIABLE_ID = "journey_variable_id"
        const val CHAT_SESSION_ID = "chat_session_id"
    }

    /**
     * Only VISIBLE maps to View.VISIBLE. Any other value hides the children with GONE, which frees
     * their layout space, rather than INVISIBLE.
     */
    fun toggleChildNodesVisibility(ziaChildVisibility: ZiaChildVisibility) {
        val visibility =
            if (ziaChildVisibility == ZiaChildVisibility.VISIBLE) View.VISIBLE else View.GONE
        toggleZiaChildVisibility(visibility)
    }
}
