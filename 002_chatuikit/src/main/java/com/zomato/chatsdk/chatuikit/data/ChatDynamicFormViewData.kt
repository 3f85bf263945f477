/*
 * Holds the ordered recycler items that make up one dynamic form view.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

import java.io.Serializable

data class ChatDynamicFormViewData(val viewList: List<UniversalRvData>):Serializable
