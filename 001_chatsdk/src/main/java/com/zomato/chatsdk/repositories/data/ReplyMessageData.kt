/*
 * Describes a replied-to message: its internal id, text, thumbnail, left icon code and owner
 * details, mapped by Gson to the keys shown.
 */
package com.zomato.chatsdk.repositories.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * No parameter has a default, so every one must be passed, even as null.
 */
data class ReplyMessageData(
    @Expose
    @SerializedName("internalMessageId")
    val internalMessageId: String?,

    @Expose
    @SerializedName("text")
    val text: String?,

    @Expose
    @SerializedName("thumbImage")
    val thumbImage: String?,

    @Expose
    @SerializedName("leftIconCode")
    val leftIconCode: String?,

    @Expose
    @SerializedName("ownerName")
    val ownerName: String?,

    @Expose
    @SerializedName("ownerId")
    val ownerId: String?,

    @Expose
    @SerializedName("ownerClientId")
    val ownerClientId: Int?
) : Serializable
