/*
 * Configures a circular timer view: header and time texts, total and remaining time, colours for
 * track, indicator and background, separate end colours, and a transition time.
 */
package com.zomato.chatsdk.chatuikit.molecules.data

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.text.TextData

import java.io.Serializable

/**
 * Only middleHeaderText, totalTime and remainingTime have no defaults, so callers must pass them.
 */
class CircularTimerViewData(
    val middleHeaderText: TextData?,
    val middleTimeText: TextData? = null,
    val totalTime: Int,
    val remainingTime: Int,
    val trackColor: ColorData? = null,
    val indicatorColor: ColorData? = null,
    val bgColor: ColorData? = null,
    val endTrackColor: ColorData? = null,
    val endBgColor: ColorData? = null,
    val transitionTime: Int? = null
) : Serializable
