/*
 * Pairs the owner's image with a typing animation as one UniversalRvData list item.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.image.AnimationData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

data class TypingBubbleData(val ownerImage: ImageData, val typingAnimation: AnimationData) :
    UniversalRvData
