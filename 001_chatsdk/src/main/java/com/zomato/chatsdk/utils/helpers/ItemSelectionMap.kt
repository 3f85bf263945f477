/*
 * Gson-serialized item entry with an id, stepper count, title and two subtitles; every field is
 * nullable and defaults to null, so any subset may be set.
 */
package com.zomato.chatsdk.utils.helpers

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ItemSelectionMap(
    @SerializedName("id") @Expose private val id: String? = null,
    @SerializedName("stepper_count") @Expose private val stepperCount: Int? = null,
    @SerializedName("title") @Expose private val title: TextData? = null,
    @SerializedName("subtitle") @Expose private val subtitle: TextData? = null,
    @SerializedName("subtitle2") @Expose private val subtitle2: TextData? = null
):Serializable
