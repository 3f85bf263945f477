/*
 * Pairs a list of local media items with optional shared send options as one Serializable value,
 * compared and hashed by content.
 */
package com.zomato.chatsdk.repositories.data

import com.zomato.chatsdk.chatuikit.data.LocalMediaItemData
import java.io.Serializable

class SendMediaData(
    val imageList: List<LocalMediaItemData>,
    val sendMessageCommonData: SendMessageCommonData?
) : Serializable {
    override fun toString(): String {
        return "SendMediaData(" +
                "imageList=$imageList, " +
                "sendMessageCommonData=$sendMessageCommonData" +
                ")"
    }

    override fun hashCode(): Int {
        var result = imageList.hashCode()
        // A null common-data part adds 0. For example, an empty list (whose hash is 1) with null
        // common data gives 1*31+0 = 31.
        result = result * 31 + (sendMessageCommonData?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SendMediaData) return false
        // List equality checks elements in order, so the same items in a different order are not
        // equal.
        if (imageList != other.imageList) return false
        if (sendMessageCommonData != other.sendMessageCommonData) return false
        return true
    }
}
