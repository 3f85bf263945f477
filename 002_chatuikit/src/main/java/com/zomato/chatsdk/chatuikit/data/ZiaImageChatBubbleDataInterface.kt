/*
 * Joins the base chat bubble and image bubble contracts without adding any members.
 */
package com.zomato.chatsdk.chatuikit.data

interface ZiaImageChatBubbleDataInterface :
    ZiaBaseChatBubbleDataInterface,
    ImageBubbleCommonDataInterface
