/*
 * Optional spacing and border for a chat snippet bubble; both default to null, so either may be
 * left out.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.config.SpacingConfigData
import com.zomato.ui.atomiclib.data.image.Border
import java.io.Serializable

data class BaseChatSnippetBubbleConfig(
  val spacingConfigData: SpacingConfigData? = null,
  val border: Border? = null
) : Serializable
