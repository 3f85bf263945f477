/*
 * Extends TextSizeData with an incoming-message flag, which is declared in the body and so is left
 * out of the data class's equals, hashCode and copy.
 */
package com.zomato.chatsdk.chatuikit.data.textsize

import com.zomato.ui.atomiclib.data.text.TextSizeData

data class ChatTextSizeData(
    override val textWeight: String? = null,
    override val textSize: String? = null,
    override val textPath: String? = null,
) : TextSizeData(textWeight, textSize, textPath) {

    var isAnIncomingMessageConfig: Boolean? = null
}
