/*
 * Content of a data message: which journey page it belongs to, for building the page on this
 * side.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DataMessageResponse(
    @SerializedName("builder_data")
    val builderData: BuilderData? = null
) : Serializable {

    data class BuilderData(
        @SerializedName("journey_id")
        val journeyId: String? = null,
        @SerializedName("journey_variable_id")
        val journeyVariableId: String? = null,
        @SerializedName("page_id")
        val pageId: String? = null
    ) : Serializable
}
