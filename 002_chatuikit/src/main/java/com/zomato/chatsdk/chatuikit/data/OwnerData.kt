/*
 * The author of a message as the bubbles show it: side (owner type), ids, picture, name.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/**
 * ownerClientId and ownerId identify the author (client id and user id); senderInfoId is the id of
 * the sender info the server attached, refreshed when a message body is updated; ownerDesignation
 * is the role shown under the name in a bubble header. The name and the picture can be replaced
 * after mapping, for example by the chat_v2 template.
 */
data class OwnerData(
    val ownerType: OwnerType,
    val ownerClientId: Int,
    val ownerId: String,
    var senderInfoId: String? = null,
    var ownerPicture: ImageData? = null,
    var ownerName: TextData? = null,
    val ownerDesignation: TextData? = null
) : Serializable
