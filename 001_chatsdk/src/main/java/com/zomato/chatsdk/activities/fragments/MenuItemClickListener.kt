/*
 * Turns an Android popup menu click into the fragment's chat action handling. It passes the menu
 * item's single action with the generic actionable origin.
 */
package com.zomato.chatsdk.activities.fragments

import android.view.MenuItem
import com.zomato.chatsdk.chatcorekit.network.response.ChatPopupMenuItem
import com.zomato.chatsdk.repositories.data.ActionOrigin

/**
 * Runs the action of a chat popup menu item when the item is clicked.
 */
internal class MenuItemClickListener(
    private val item: ChatPopupMenuItem,
    private val fragment: ChatMainWindowFragment
) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val action = item.action
        if (action != null) {
            fragment.performActions(
                listOf(action),
                ActionOrigin.GENERIC_ACTIONABLE
            )
            // Returning true marks the click as consumed. An item without an action returns false,
            // so the menu handles the click normally.
            return true
        }
        return false
    }
}
