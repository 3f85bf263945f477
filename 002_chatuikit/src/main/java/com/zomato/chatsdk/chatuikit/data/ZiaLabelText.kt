/*
 * Pairs an optional variant string with TextData; Gson maps the JSON keys "variant" and "text",
 * the latter onto textData.
 */
package com.zomato.chatsdk.chatuikit.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ZiaLabelText(
    @SerializedName("variant") @Expose val variant: String?,
    @SerializedName("text") @Expose val textData: TextData
) : Serializable
