/*
 * Holds optional stepper colours for text, both action buttons, border and background; each
 * defaults to null, and the class can be Java-serialized.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.ColorData

import java.io.Serializable

data class ItemSelectionV2StepperColorConfig(
    val textColor: ColorData? = null,
    val positiveActionButtonColor: ColorData? = null,
    val negativeActionButtonColor: ColorData? = null,
    val borderColor: ColorData? = null,
    val bgColor: ColorData? = null,
): Serializable
