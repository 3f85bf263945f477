/*
 * Shared constants for the chat UI kit: an initialization error message, an animation speed
 * factor, content types and a tag.
 */
package com.zomato.chatsdk.chatuikit.helpers

const val INITIALIZATION_ERROR = "Please initialize Chat UI Kit in Application Class.."
const val EXPAND_COLLAPSE_SPEED_FACTOR = 2L
const val MIME_TYPE_FOR_HTML_CONTENT = "text/html"
const val BASE_64_ENCODING = "base64"
const val CHAT_TAG = "CHAT"
