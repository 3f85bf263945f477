// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.imagetext.v2_type9

/** Told when a type 9 card is tapped. */
interface V2ImageTextSnippetType9Interaction {
    fun onImageTextType9V2Click(item: V2ImageTextSnippetDataType9?)
}
