/*
 * Describes an empty list item whose only property is its height.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

data class EmptySnippetData(val height: Int): UniversalRvData
