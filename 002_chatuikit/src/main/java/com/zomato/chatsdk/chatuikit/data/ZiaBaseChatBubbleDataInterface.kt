/*
 * Extends BaseBubbleData and ZiaBaseUIData with top-level messages, interactive child options,
 * buttons, a ttl and a layout config for the options. getMainTitle reads the text of the first
 * top-level message through getSafely.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.getSafely

interface ZiaBaseChatBubbleDataInterface : BaseBubbleData, ZiaBaseUIData {

    /**
     * type and interactiveOptionsLayoutConfig are the only mutable members here.
     */
    var type: String?
    val topLevelMessages: List<ZiaLabelText>?
    val interactiveChildOptions: ZiaInteractiveChildOptions?
    val buttonsData: List<ButtonData>?
    val ttl: Long
    var interactiveOptionsLayoutConfig: LayoutConfigData?

    fun getMainTitle(): TextData? = topLevelMessages.getSafely(0)?.textData
}
