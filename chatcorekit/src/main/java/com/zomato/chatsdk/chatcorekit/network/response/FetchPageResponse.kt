/*
 * The item selection page: its title and colour, its rows and the submit button.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/**
 * options holds the page's rows as ZiaOptionData. Any key the server omits, including the rows,
 * stays null.
 */
data class FetchPageResponse(
    @SerializedName("options")
    val options: List<ZiaOptionData>? = null,
    @SerializedName("bg_color")
    val bgColor: ColorData? = null,
    @SerializedName("title")
    val title: TextData? = null,
    @SerializedName("submit_button")
    val submitButton: SubmitButton? = null
) : Serializable {

    /**
     * Wraps ButtonData one level deeper, so the JSON must nest it as submit_button.button_data. A
     * bare button object under submit_button leaves buttonData null.
     */
    data class SubmitButton(
        @SerializedName("button_data")
        val buttonData: ButtonData? = null
    ) : Serializable
}
