/*
 * Gathers the callback interfaces of chat bubbles, a system-message view holder and UI-library
 * snippets into one type, so that a single object can be passed to every view that renders a chat
 * message and receive its events. It declares no members of its own. An implementer must provide
 * every abstract member of all twenty-one parent interfaces. If more than one parent gives a
 * default body to a member with the same signature, Kotlin requires the implementer to override
 * that member explicitly.
 */
package com.zomato.chatsdk.chatuikit.snippets.interaction

import com.zomato.chatsdk.chatuikit.rv.viewholders.SystemMessageType1Vh
import com.zomato.chatsdk.chatuikit.snippets.AudioBubble
import com.zomato.chatsdk.chatuikit.snippets.BaseChatBubble
import com.zomato.chatsdk.chatuikit.snippets.ChatMediaCarouselItemSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatMultiItemSelectionSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatTextSnippetType3Interaction
import com.zomato.chatsdk.chatuikit.snippets.DocBubble
import com.zomato.chatsdk.chatuikit.snippets.ImageBubble
import com.zomato.chatsdk.chatuikit.snippets.JourneyMessageBubble
import com.zomato.chatsdk.chatuikit.snippets.JourneyResponseMessageBubble
import com.zomato.chatsdk.chatuikit.snippets.SimpleTextBubble
import com.zomato.chatsdk.chatuikit.snippets.WebViewBubble
import com.zomato.chatsdk.chatuikit.snippets.ZiaBaseChatBubble
import com.zomato.chatsdk.chatuikit.snippets.ZiaImageChatBubble
import com.zomato.ui.atomiclib.utils.rv.ZCollapsibleButtonActionListener
import com.zomato.ui.lib.organisms.snippets.checkbox.typedropdown.ZCheckboxSnippet
import com.zomato.ui.lib.organisms.snippets.checkbox.typedropdown.ZMultiSelectDropdownCheckboxSnippet
import com.zomato.ui.lib.organisms.snippets.checkbox.typedropdown.ZMultiSelectDropdownContainer
import com.zomato.ui.lib.organisms.snippets.imagetext.type27.ZImageTextSnippetType27
import com.zomato.ui.lib.organisms.snippets.imagetext.type45.ZImageTextSnippetType45
import com.zomato.ui.lib.organisms.snippets.imagetext.v3type30.ZV3ImageTextSnippetType30

/**
 * Adding a parent here makes each implementing class supply that parent's abstract members, or it
 * fails to compile. Removing a parent breaks any call site that passes this type where that parent
 * interface is expected.
 */
interface ChatMessagesInteraction :
    BaseChatBubble.BaseChatBubbleInteraction,
    SimpleTextBubble.SimpleTextBubbleInteraction,
    ZiaBaseChatBubble.ZiaBaseChatBubbleInteraction,
    ZiaImageChatBubble.ZiaImageChatBubbleInteraction,
    ImageBubble.ImageBubbleInteraction,
    AudioBubble.AudioBubbleInteraction,
    SystemMessageType1Vh.SystemMessageType1Interaction,
    DocBubble.DocBubbleInteraction,
    ZCollapsibleButtonActionListener,
    ZV3ImageTextSnippetType30.V3ImageTextSnippetType30Interaction,
    ZImageTextSnippetType45.ImageTextSnippetType45Interaction,
    ZImageTextSnippetType27.ImageTextSnippetType27Interaction,
    WebViewBubble.WebViewBubbleInteraction,
    ZMultiSelectDropdownCheckboxSnippet.ZMultiSelectDropdownCheckboxSnippetInteraction,
    ZMultiSelectDropdownContainer.ZMultiSelectDropdownContainerInteraction,
    ZCheckboxSnippet.ZChecboxSnippetInteraction,
    ChatTextSnippetType3Interaction,
    JourneyMessageBubble.JourneyMessageBubbleInteraction,
    JourneyResponseMessageBubble.JourneyResponseMessageBubbleInteraction,
    ChatMediaCarouselItemSnippet.ChatMediaCarouselItemSnippetInteraction,
    ChatMultiItemSelectionSnippet.ChatMultiItemSelectionSnippetInteraction
