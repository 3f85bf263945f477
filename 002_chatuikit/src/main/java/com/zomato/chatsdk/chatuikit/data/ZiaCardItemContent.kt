/*
 * One serializable card row that pairs a non-null key text with its value text.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class ZiaCardItemContent(
    val key: TextData,
    val value: TextData
) : Serializable
