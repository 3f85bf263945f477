/*
 * Content of an action that asks the user to type an answer in a sheet: its lines and buttons.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class TextInputActionContent(
    @SerializedName("labels")
    val labels: List<TextData>? = null,
    @SerializedName("buttons")
    val buttons: List<TextInputButton>? = null
) : Serializable {

    data class TextInputButton(
        @SerializedName("button_data")
        val buttonData: ButtonData? = null
    ) : Serializable
}
