/*
 * Body of the call that turns finished uploads into messages: the files and the client the
 * message is sent as.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CompleteUploadedFileBody(
    @SerializedName("files_list")
    val filesList: ArrayList<Any?>,
    @SerializedName("client_id")
    val clientId: Int?
) : Serializable
