/*
 * The shown name of an uploaded PDF.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PDFAttributes(
    @SerializedName("file_name")
    val fileName: String?
) : Serializable
