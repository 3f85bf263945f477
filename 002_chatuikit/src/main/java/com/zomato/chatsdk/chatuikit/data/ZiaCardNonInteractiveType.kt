/*
 * Child type for a non-interactive card, tagged "card" by default, that holds a card-type string
 * and its content.
 */
package com.zomato.chatsdk.chatuikit.data

import java.io.Serializable

data class ZiaCardNonInteractiveType(
    override val type: String = "card",
    val cardType: String,
    val cardContent: ZiaCardItem,
) : ZiaInteractiveChildTypes(type),Serializable{
    /**
     * Values declared for cardType.
     */
    companion object {
        const val CARD_TYPE_LABEL = "label"
        const val CARD_TYPE_PAIR = "pair"
    }
}
