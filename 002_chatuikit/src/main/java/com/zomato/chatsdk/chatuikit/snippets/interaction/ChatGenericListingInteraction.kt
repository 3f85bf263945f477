/*
 * Combines the callback interfaces of seven snippets into one type: image-text cards, a header,
 * buttons and two kinds of checkbox. An object that implements it can be passed as the listener to
 * each of these snippets, so one object receives all their interactions.
 */
package com.zomato.chatsdk.chatuikit.snippets.interaction

import com.zomato.ui.atomiclib.utils.rv.ZButtonActionListener
import com.zomato.ui.lib.organisms.snippets.checkbox.typedropdown.ZCheckboxSnippet
import com.zomato.ui.lib.organisms.snippets.checkbox.typedropdown.ZMultiSelectDropdownCheckboxSnippet
import com.zomato.ui.lib.organisms.snippets.headers.ZSnippetHeaderType4V2
import com.zomato.ui.lib.organisms.snippets.imagetext.v2_type9.V2ImageTextSnippetType9Interaction
import com.zomato.ui.lib.organisms.snippets.imagetext.v2type37.V2ImageTextSnippetType37Interaction
import com.zomato.ui.lib.organisms.snippets.imagetext.v2type79.ZV2ImageTextSnippetType79

/**
 * Declares no members of its own, so an implementer must supply whatever the seven parent
 * interfaces leave abstract.
 */
interface ChatGenericListingInteraction :
    ZV2ImageTextSnippetType79.ZV2ImageTextSnippetType79Interaction,
    ZSnippetHeaderType4V2.ZSnippetHeaderType4V2Interaction,
    ZButtonActionListener,
    V2ImageTextSnippetType9Interaction,
    V2ImageTextSnippetType37Interaction,
    ZMultiSelectDropdownCheckboxSnippet.ZMultiSelectDropdownCheckboxSnippetInteraction,
    ZCheckboxSnippet.ZChecboxSnippetInteraction
