/*
 * One row of a participants or read-receipts list: the participant, a subtitle (last seen or read
 * time), the online state and the presence topic the row listens to.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

/**
 * isOnline is written back by the view holder when a presence update arrives; userTopic finds the
 * row for such an update.
 */
class ParticipantInfoItemData(
    ownerData: OwnerData,
    lastSeen: TextData?,
    var isOnline: Boolean?,
    val userTopic: String?
) : UniversalRvData {
    val userData: OwnerData = ownerData
    val subtitle: TextData? = lastSeen
}
