/*
 * Builds the view renderer lists that chat screens register with their recycler adapters: one for
 * the chat window, one for generic listings and one for bottom sheets. Each renderer that takes an
 * interaction is built with the caller's interaction object, so the same object is shared by every
 * such renderer in a list. The lists are typed ArrayList<Any>, so nothing here checks that an
 * entry really is a renderer.
 */
package com.zomato.chatsdk.chatuikit.helpers

import androidx.fragment.app.Fragment
import com.zomato.chatsdk.chatuikit.rv.renderers.AttachmentBubbleVR
import com.zomato.chatsdk.chatuikit.rv.renderers.AudioBubbleVR
import com.zomato.chatsdk.chatuikit.rv.renderers.CallMessageBubbleVR
import com.zomato.chatsdk.chatuikit.rv.renderers.ChatCallVisibilitySnippetVR
import com.zomato.chatsdk.chatuikit.rv.renderers.ChatMultiItemSelectionSnippetVR
import com.zomato.chatsdk.chatuikit.rv.renderers.ChatSectionHeaderVR
import com.zomato.chatsdk.chatuikit.rv.renderers.ChatTextSnippetType3VR
import com.zomato.chatsdk.chatuikit.rv.renderers.DocBubbleVR
import com.zomato.chatsdk.chatuikit.rv.renderers.EmptySnippetVR
import com.zomato.chatsdk.chatuikit.rv.renderers.ImageBubbleVR
import com.zomato.chatsdk.chatuikit.rv.renderers.JourneyMessageBubbleVR
import com.zomato.chatsdk.chatuikit.rv.renderers.JourneyResponseMessageBubbleVR
import com.zomato.chatsdk.chatuikit.rv.renderers.SeparatorMessageVR
import com.zomato.chatsdk.chatuikit.rv.renderers.SimpleTextBubbleVR
import com.zomato.chatsdk.chatuikit.rv.renderers.SystemMessageType1VR
import com.zomato.chatsdk.chatuikit.rv.renderers.TypingBubbleVR
import com.zomato.chatsdk.chatuikit.rv.renderers.WebViewBubbleVR
import com.zomato.chatsdk.chatuikit.rv.renderers.ZiaBaseChatBubbleVR
import com.zomato.chatsdk.chatuikit.rv.renderers.ZiaImageChatBubbleVR
import com.zomato.chatsdk.chatuikit.snippets.interaction.BottomSheetInteraction
import com.zomato.chatsdk.chatuikit.snippets.interaction.ChatGenericListingInteraction
import com.zomato.chatsdk.chatuikit.snippets.interaction.ChatMessagesInteraction
import com.zomato.ui.atomiclib.utils.ViewLifecycleEventHandlerRegisterer
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.RadioButtonViewRendererType3
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.ZButtonItemVR
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.ZCollapsibleButtonItemVR
import com.zomato.ui.lib.organisms.snippets.imagetext.type45.ImageTextViewRendererType45
import com.zomato.ui.lib.organisms.snippets.imagetext.v3type30.V3ImageTextViewRendererType30
import com.zomato.ui.lib.utils.rv.viewrenderer.ChatWindowPaginationLoaderVR
import com.zomato.ui.lib.utils.rv.viewrenderer.GenericSeparatorVR
import com.zomato.ui.lib.utils.rv.viewrenderer.ImageTextViewRendererType27
import com.zomato.ui.lib.utils.rv.viewrenderer.ImageTextViewRendererV2Type9
import com.zomato.ui.lib.utils.rv.viewrenderer.V2ImageTextSnippetType79VR
import com.zomato.ui.lib.utils.rv.viewrenderer.V2ImageTextViewRendererType37
import com.zomato.ui.lib.utils.rv.viewrenderer.ZCheckboxSnippetVR
import com.zomato.ui.lib.utils.rv.viewrenderer.ZMultiSelectDropdownCheckboxSnippetVR
import com.zomato.ui.lib.utils.rv.viewrenderer.ZSeparatorWithTextVR
import com.zomato.ui.lib.utils.rv.viewrenderer.ZSnippetHeaderType4V2ViewRenderer

/**
 * Holds no state. Each call builds a new ArrayList of new renderer instances, so two screens never
 * share renderer objects.
 */
object ChatRendererListHelper {
    /**
     * Only AudioBubbleVR receives the fragment and the optional lifecycle event registerer, which
     * may be null. The header, separator, pagination loader, typing bubble, call visibility and
     * call message renderers take no interaction at all. Two different EmptySnippetVR classes are
     * registered as separate entries: the chat kit's own and the one from com.zomato.ui.lib. The
     * checkbox, multi-select dropdown, collapsible button and image-text renderers come from the
     * shared UI libraries and receive the same ChatMessagesInteraction as the chat bubble
     * renderers.
     */
    fun getChatWindowRenderers(
        interaction: ChatMessagesInteraction,
        lifecycleOwner: Fragment,
        lifecycleEventRegisterer: ViewLifecycleEventHandlerRegisterer?,
    ): ArrayList<Any> =
        arrayListOf(
            // Headers
            ChatSectionHeaderVR(),
            SeparatorMessageVR(),
            // Pagination
            ChatWindowPaginationLoaderVR(),
            // Zia text bubble
            ZiaBaseChatBubbleVR(interaction),
            // Zia image bubble
            ZiaImageChatBubbleVR(interaction),
            EmptySnippetVR(),
            // text
            SimpleTextBubbleVR(interaction),
            // image
            ImageBubbleVR(interaction),
            // web view
            WebViewBubbleVR(interaction),
            // attachment rv
            AttachmentBubbleVR(interaction),
            // system message
            SystemMessageType1VR(
                interaction,
            ),
            // Audio type
            AudioBubbleVR(
                lifecycleOwner,
                lifecycleEventRegisterer,
                interaction = interaction,
            ),
            // Doc type
            DocBubbleVR(interaction),
            V3ImageTextViewRendererType30(interaction),
            GenericSeparatorVR(),
            ZCollapsibleButtonItemVR(interaction),
            TypingBubbleVR(),
            ImageTextViewRendererType45(interaction),
            ImageTextViewRendererType27(interaction),
            com.zomato.ui.lib.utils.rv.viewrenderer.EmptySnippetVR(),
            // checkbox
            ZMultiSelectDropdownCheckboxSnippetVR(interaction),
            ZCheckboxSnippetVR(interaction),
            ChatTextSnippetType3VR(interaction),
            JourneyMessageBubbleVR(interaction),
            JourneyResponseMessageBubbleVR(interaction),
            ChatMultiItemSelectionSnippetVR(interaction = interaction),
            ChatCallVisibilitySnippetVR(),
            CallMessageBubbleVR(),
        )

    /**
     * The list for generic listing screens, driven by a ChatGenericListingInteraction. The two
     * checkbox renderers are the same classes used in the chat window list, and only the
     * com.zomato.ui.lib EmptySnippetVR is included here.
     */
    fun getChatGenericListingRenderers(
        interaction: ChatGenericListingInteraction,
        lifecycleOwner: Fragment,
    ): ArrayList<Any> =
        arrayListOf(
            V2ImageTextSnippetType79VR(interaction),
            ZSnippetHeaderType4V2ViewRenderer(interaction = interaction),
            com.zomato.ui.lib.utils.rv.viewrenderer.EmptySnippetVR(),
            ZSeparatorWithTextVR(),
            ZButtonItemVR(interaction),
            ImageTextViewRendererV2Type9(interaction),
            V2ImageTextViewRendererType37(interaction),
            ZMultiSelectDropdownCheckboxSnippetVR(interaction),
            ZCheckboxSnippetVR(interaction),
        )

    /**
     * Holds just two renderers. ChatMultiItemSelectionSnippetVR also appears in the chat window
     * list, but there it is built with a ChatMessagesInteraction instead of a
     * BottomSheetInteraction.
     */
    fun getBottomSheetRenderers(interaction: BottomSheetInteraction): ArrayList<Any> =
        arrayListOf(
            RadioButtonViewRendererType3(interaction),
            ChatMultiItemSelectionSnippetVR(interaction = interaction),
        )
}
