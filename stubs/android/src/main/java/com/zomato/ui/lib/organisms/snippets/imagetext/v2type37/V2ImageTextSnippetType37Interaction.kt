// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.imagetext.v2type37

import com.zomato.ui.atomiclib.data.action.ActionItemData

/** Told about taps on a type 37 card: its right button (with the button's action) and the card itself. */
interface V2ImageTextSnippetType37Interaction {
    fun onV2ImageTextSnippetType37RightButtonClicked(item: V2ImageTextSnippetDataType37?, actionData: ActionItemData?)
    fun onV2ImageTextSnippetType37SnippetClicked(item: ActionItemData?)
}
