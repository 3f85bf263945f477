/*
 * Exposes an optional flag that says whether the user is the sender.
 */
package com.zomato.chatsdk.chatuikit.helpers

interface OwnerTypeProvider {
    val isUserTheSender: Boolean?
}
