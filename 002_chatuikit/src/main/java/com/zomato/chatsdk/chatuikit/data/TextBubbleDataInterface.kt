/*
 * Adds to BaseBubbleData the text, optional left icon, link colour and expanded state of a text
 * bubble.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.text.TextData

interface TextBubbleDataInterface : BaseBubbleData {
    val text: TextData?
    var leftIcon: IconData?
    val linkColor: ColorData?
    var isExpanded: Boolean
}
