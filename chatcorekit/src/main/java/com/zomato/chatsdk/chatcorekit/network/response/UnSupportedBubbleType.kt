/*
 * The content of a message whose content type this SDK does not know; it is shown as an
 * "unsupported message" bubble.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import java.io.Serializable

class UnSupportedBubbleType : Serializable
