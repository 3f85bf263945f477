/*
 * One row of the item selection page: its id, its kind and content (a stepper item for type
 * "stepper", a header row for type "item_header"), and its frame.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.zomato.ui.lib.snippets.SnippetConfig
import java.io.Serializable

@JsonAdapter(ZiaOptionData.ContentAdapter::class)
data class ZiaOptionData(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("content")
    var content: Any? = null,
    @SerializedName("snippet_config")
    val snippetConfig: SnippetConfig? = null
) : Serializable {

    internal class ContentAdapter : PolymorphicContentAdapterFactory<ZiaOptionData>(ZiaOptionData::class.java) {
        override fun resolve(gson: Gson, json: JsonObject, value: ZiaOptionData) {
            val type = when (value.type) {
                TYPE_STEPPER -> StepperV2Data::class.java
                TYPE_ITEM_HEADER -> ItemHeaderResponseData::class.java
                else -> null
            }
            value.content = gson.parseAs(json.member("content"), type)
        }
    }

    companion object {
        const val TYPE_STEPPER = "stepper"
        const val TYPE_ITEM_HEADER = "item_header"
    }
}
