package com.zomato.chatsdk.chatuikit.helpers

import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface

/**
 * The callback has an empty default body, so implementers may skip it. Every argument is nullable.
 */
interface ItemSelectionDynamicNodeUpdateProvider {
    /*
    * To provide data of specific product whose stepper count got changed
    * @params parentMessageData: actual message object of post message step payload
    * @selectedSnippetData: the updated snippet object
    * @param snippetId: snippet id of the updated snippet
    * @param sectionId: section id of updated item
    * @param parentId: parent id of updated item
    * @param: newCount: Updated Stepper Value
    */
    fun onItemSelectionStepperCountChanged(
        parentMessageData: ZiaBaseChatBubbleDataInterface?,
        selectedSnippetData: Any?,
        snippetId: String?,
        sectionId: String?,
        parentId: String?,
        newCount: Int?
    ) {
    }
}
