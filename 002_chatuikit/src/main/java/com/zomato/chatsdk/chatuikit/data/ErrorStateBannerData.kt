/*
 * Describes an error banner as nullable text, left icon, right button and background colour,
 * identified by an integer key.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/**
 * Data-class equality covers all five fields, including the mutable ones.
 */
data class ErrorStateBannerData(
    val key: Int,
    var bannerText: TextData?,
    var leftIconData: IconData?,
    var rightButtonData: ButtonData?,
    var backgroundColor: ColorData?,
) :
    Serializable
