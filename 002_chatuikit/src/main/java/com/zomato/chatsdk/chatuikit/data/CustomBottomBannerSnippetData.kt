/*
 * Holds the content of a bottom banner snippet, with each part optional and null by default, so
 * callers pass only what the banner shows.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.chatsdk.chatuikit.molecules.data.CircularTimerViewData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.config.SpacingConfigData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.interfaces.SpacingConfigInterface
import com.zomato.ui.atomiclib.data.text.TextData

import java.io.Serializable

/**
 * Only spacingConfigData is mutable, so spacing can be set after the banner is built.
 */
data class CustomBottomBannerSnippetData(
    val bgColor: ColorData? = null,
    val title: TextData? = null,
    val subtitle: TextData? = null,
    val leftImage: ImageData? = null,
    val circularTimerViewData: CircularTimerViewData? = null,
    val bottomLottieImageData: ImageData? = null,
    override var spacingConfigData: SpacingConfigData? = null,
) : Serializable, SpacingConfigInterface
