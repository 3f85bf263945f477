/*
 * Merges the radio-button and multi-item-selection snippet callbacks into one type, so a single
 * object can listen to both snippets.
 */
package com.zomato.chatsdk.chatuikit.snippets.interaction

import com.zomato.chatsdk.chatuikit.snippets.ChatMultiItemSelectionSnippet
import com.zomato.ui.atomiclib.snippets.radiobutton.type3.ZRadioButtonSnippetType3

interface BottomSheetInteraction :
    ZRadioButtonSnippetType3.Interaction,
    ChatMultiItemSelectionSnippet.ChatMultiItemSelectionSnippetInteraction
