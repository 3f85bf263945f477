/*
 * Serializable card data with an optional margin keyword, optional key/value rows and optional
 * text.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ZiaCardItem(
    val margin: String?,
    val items: List<ZiaCardItemContent>?,
    val content: TextData?
) : Serializable {
    /**
     * Values declared for margin.
     */
    companion object {
        const val MARGIN_SMALL = "small"
        const val MARGIN_MEDIUM = "medium"
    }
}
