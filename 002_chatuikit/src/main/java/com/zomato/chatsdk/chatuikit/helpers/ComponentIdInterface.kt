/*
 * Lets an implementer expose an optional string that identifies its component.
 */
package com.zomato.chatsdk.chatuikit.helpers

interface ComponentIdInterface {
    val componentId: String?
}
