/*
 * Serializable holder of a nullable count with nullable text and background colors.
 */
package com.zomato.chatsdk.chatuikit.molecules.data

import com.zomato.ui.atomiclib.data.ColorData
import java.io.Serializable

class MessageCountData(
    val count: Int?,
    val color: ColorData?,
    val bgColor: ColorData?
) : Serializable
