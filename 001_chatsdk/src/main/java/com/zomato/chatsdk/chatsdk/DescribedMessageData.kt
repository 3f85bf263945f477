/*
 * A queued message payload that carries a description; a payload with one is uploaded as an
 * answer to the bot.
 */
package com.zomato.chatsdk.chatsdk

interface DescribedMessageData {
    val description: String?
}
