/*
 * Holds what an agent details view shows: an optional image, name, subtitle, two buttons,
 * animation URL and message count. Every field may be null.
 */
package com.zomato.chatsdk.chatuikit.molecules.data

import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData

import java.io.Serializable

/**
 * Because this implements Serializable, every property type must also be serializable for an
 * instance to be written out.
 */
class AgentDetailsViewData(
    val agentImage: ImageData?,
    val agentName: TextData?,
    val agentSubtitle: TextData?,
    val leftButton: ButtonData?,
    val rightButton: ButtonData?,
    val lottieUrl: String?,
    val messageCount: MessageCountData?
) : Serializable
