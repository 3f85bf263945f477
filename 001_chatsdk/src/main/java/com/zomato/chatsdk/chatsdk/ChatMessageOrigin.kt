/*
 * Where an answer sent to the bot was given; it is logged with the answer.
 */
package com.zomato.chatsdk.chatsdk

enum class ChatMessageOrigin {
    DEFAULT;

    companion object {
        /**
         * The origin of answers given in the chat screen's own sheets.
         */
        @JvmStatic
        fun defaultOrigin(): ChatMessageOrigin = DEFAULT
    }
}
