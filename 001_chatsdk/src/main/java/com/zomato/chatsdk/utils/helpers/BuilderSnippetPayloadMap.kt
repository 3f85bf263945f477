/*
 * Gson-serialized payload pairing a type string with any content; the list constructor fixes the
 * type to "itemSelectionInput".
 */
package com.zomato.chatsdk.utils.helpers

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class BuilderSnippetPayloadMap(
    @SerializedName("type") @Expose private val snippetType: String? = null,
    @SerializedName("content") @Expose private val content: Any? = null
):Serializable {
    constructor(content: ArrayList<*>?) : this("itemSelectionInput", content)
}
