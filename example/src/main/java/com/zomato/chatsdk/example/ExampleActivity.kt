/*
 * The host's screen: one button that opens the chat screen the way a host does, with the intent the
 * SDK builds. The chat runs the omni ticketing flow, the one in which the SDK asks the host for the
 * user's access token (ExampleInitCommunicator.getAccessTokenData).
 */
package com.zomato.chatsdk.example

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.zomato.chatsdk.chatcorekit.utils.PAYLOAD_KEY_OMNI_TICKETING
import com.zomato.chatsdk.init.ChatSdk.createChatSDKIntent

class ExampleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Button(this).apply {
            text = getString(R.string.example_open_chat)
            setOnClickListener { startActivity(chatIntent(this@ExampleActivity)) }
        })
    }

    companion object {
        /** The intent that opens the chat: the omni ticketing flow, from the example's screen. */
        fun chatIntent(context: Context): Intent = context.createChatSDKIntent(
            payloadVars = hashMapOf(PAYLOAD_KEY_OMNI_TICKETING to "true"),
            openChatSource = "example"
        )
    }
}
