/*
 * The example host app: it initialises the chat SDK with its communicator and the address of the chat
 * server, a setting (the string example_chat_server_url, or -Dchat.server.url=...) that points at the
 * stand-in server on this machine.
 */
package com.zomato.chatsdk.example

import android.app.Application
import com.zomato.chatsdk.chatcorekit.init.ChatSdkInitConfig
import com.zomato.chatsdk.init.ChatSdk

class ExampleApplication : Application() {

    val serverUrl: String
        get() = System.getProperty("chat.server.url") ?: getString(R.string.example_chat_server_url)

    override fun onCreate() {
        super.onCreate()
        val communicator = ExampleInitCommunicator(
            serverUrl, getString(R.string.example_user_id), getString(R.string.example_user_name)
        )
        ChatSdk.initialize(this, communicator, ChatSdkInitConfig(apiServer = serverUrl))
    }
}
