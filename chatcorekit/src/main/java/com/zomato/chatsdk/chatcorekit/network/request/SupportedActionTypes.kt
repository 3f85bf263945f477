/*
 * What a session call asks for: a new session, or a restart of a closed one. The entries are sent
 * by name.
 */
package com.zomato.chatsdk.chatcorekit.network.request

@Suppress("EnumEntryName")
enum class SupportedActionTypes {
    create,
    restart
}
