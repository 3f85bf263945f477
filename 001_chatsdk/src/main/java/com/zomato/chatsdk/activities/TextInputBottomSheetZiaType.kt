/*
 * Serializable parent message id, with type defaulting to "ZIA" and ttl to zero.
 */
package com.zomato.chatsdk.activities

import java.io.Serializable

data class TextInputBottomSheetZiaType(val parentMessageId: String, val type: String = "ZIA", val ttl: Long = 0L) : Serializable
