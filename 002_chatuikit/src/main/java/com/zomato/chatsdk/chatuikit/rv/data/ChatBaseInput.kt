/*
 * Recycler-view item contract for chat inputs that only adds a nullable id.
 */
package com.zomato.chatsdk.chatuikit.rv.data

import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

interface ChatBaseInput : UniversalRvData {
    val id: String?
}
