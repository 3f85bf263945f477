/*
 * A ChatMediaInteraction that ignores permission denials.
 */
package com.zomato.chatsdk.chatsdk

class EmptyCallback : ChatMediaChooser.ChatMediaInteraction {
    override fun onPermissionDenied() = Unit

    override fun onPermissionFlowCompleted() = Unit
}
