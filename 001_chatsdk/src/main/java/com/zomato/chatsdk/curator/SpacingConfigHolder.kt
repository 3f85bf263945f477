/*
 * The left and right padding, in pixels, that the snippet mapper hands to grid snippets and to the
 * collapse button of a list so they line up with the chat bubbles.
 */
package com.zomato.chatsdk.curator

import com.zomato.ui.atomiclib.utils.rv.data.SpacingConfigurationHolder

class SpacingConfigHolder(
    private val leftSpacing: Int,
    private val rightSpacing: Int
) : SpacingConfigurationHolder {

    override fun getLeftSpacing(): Int = leftSpacing

    override fun getRightSpacing(): Int = rightSpacing
}
