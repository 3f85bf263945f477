/*
 * A snippet to pick counts of items in: sections of items, each with a header and colour, and
 * the button that sends the picks.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/**
 * Both sections and each section's items may be null and may also hold null entries, so code that
 * walks them has to skip nulls at both levels; id satisfies IdentifierInterface.
 */
data class ChatMultiItemSelectionSnippetContent(
    @SerializedName("id")
    override val id: String? = null,
    @SerializedName("bottom_button")
    val bottomButton: ButtonData? = null,
    @SerializedName("sections")
    val sections: List<Section?>? = null
) : Serializable, IdentifierInterface {

    /**
     * One group of items. Its bgColor is separate from the background colour of its own header
     * container.
     */
    data class Section(
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("bg_color")
        val bgColor: ColorData? = null,
        @SerializedName("header_container")
        val headerContainer: HeaderContainer? = null,
        @SerializedName("items")
        val items: List<ItemSelectionV2SnippetData?>? = null
    ) : Serializable

    /**
     * The header row of a section: its title text on a background colour of its own.
     */
    data class HeaderContainer(
        @SerializedName("title_data")
        val titleData: TextData? = null,
        @SerializedName("bg_color")
        val bgColor: ColorData? = null
    ) : Serializable
}
