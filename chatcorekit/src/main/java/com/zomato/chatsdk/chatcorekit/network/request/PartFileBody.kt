/*
 * Body of the call that returns one upload address per listed part.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PartFileBody(
    @SerializedName("files")
    val files: List<PartFile>
) : Serializable
