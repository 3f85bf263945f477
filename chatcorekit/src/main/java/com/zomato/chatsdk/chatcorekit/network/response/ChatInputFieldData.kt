/*
 * The content of a form field that can be checked before the form is sent: whether it holds an
 * acceptable answer, and whether it holds any answer at all.
 */
package com.zomato.chatsdk.chatcorekit.network.response

interface ChatInputFieldData {
    fun isValid(): Boolean
    fun isEmpty(): Boolean
}
