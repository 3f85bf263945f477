/*
 * Carries the text labels, the optional action button and the optional background color that a
 * bottom action banner draws, and can be Java-serialized.
 */
package com.zomato.chatsdk.chatuikit.snippets

import com.zomato.chatsdk.chatuikit.data.ActionableButton
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class BottomActionBannerData(
    val labels: List<TextData>,
    val actionableButton: ActionableButton?,
    val backgroundColor: ColorData? = null
) : Serializable
