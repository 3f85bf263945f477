/*
 * Row model for one chat in a recycler-view list, holding title, subtitle with optional prefix and
 * icon, group picture, delivery status and unread count.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

/**
 * Data-class equality compares every field, including unreadCount, which is 0 when not passed.
 */
data class ChatSnippetData(
    val id: String,
    val title: TextData?,
    val subtitle: TextData?,
    val prefixSubtitle: TextData?,
    val subtitleIcon: IconData?,
    val groupPicture: ImageData?,
    val deliveryStatus: DeliveryStatus?,
    val unreadCount: Int = 0,
): UniversalRvData
