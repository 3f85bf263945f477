/*
 * Carries a chat header's content: the title, subtitle, user image, right icons and button, left
 * icon, tag and background Lottie image. It also holds top and bottom corner radii through
 * RoundedShapeInterface.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.TagData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.interfaces.TagInterface
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.interfaces.RoundedShapeInterface

import java.io.Serializable

/**
 * All ten constructor values count in equals, hashCode and copy. The radii are vars, so changing
 * them after construction changes the hashCode.
 */
data class ChatHeaderType1Data(
    val title: TextData?,
    val subtitle: TextData?,
    val userImage: ImageData?,
    val rightIcons: List<ActionableIcon>?,
    override var bottomRadius: Float? = null,
    override var topRadius: Float? = null,
    override val tagData: TagData? = null,
    val rightButton: ButtonData? = null,
    val leftIconData: IconData? = null,
    val bgLottieData: ImageData? = null
): Serializable, RoundedShapeInterface, TagInterface
