/*
 * Content of an action that opens a popup menu of chat actions at a view; the view is set on
 * this side and never travels.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import android.view.View
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.lang.ref.WeakReference

data class ChatPopupMenuData(
    @Transient
    var anchorView: WeakReference<View>? = null,
    @SerializedName("actions")
    val actions: List<ChatPopupMenuItem>? = null
) : Serializable
