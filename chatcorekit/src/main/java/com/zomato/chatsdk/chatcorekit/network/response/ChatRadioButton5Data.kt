/*
 * A radio option of a form: the option the UI kit draws (its id, field id, title, whether it is
 * picked), the value sent back when it is picked, extra data sent with it, and actions run when
 * the form is sent with it picked. Which option is picked is set on this side (defaultSelected).
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.radiobutton.type5.BaseRadioButton5Data

class ChatRadioButton5Data(
    @SerializedName("default_selected")
    var defaultSelected: Boolean? = null,
    @SerializedName("value")
    val value: String? = null,
    @SerializedName("meta_data")
    val metaData: MutableMap<String, Any?>? = null,
    @SerializedName("submit_actions")
    val submitActions: List<ChatBaseAction>? = null
) : BaseRadioButton5Data() {

    override val isDefaultSelected: Boolean?
        get() = defaultSelected
}
