/*
 * The host's screen: one button that opens the chat screen the way a host does, with the intent the
 * SDK builds.
 */
package com.zomato.chatsdk.example

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.zomato.chatsdk.init.ChatSdk.createChatSDKIntent

class ExampleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Button(this).apply {
            text = getString(R.string.example_open_chat)
            setOnClickListener { startActivity(createChatSDKIntent(openChatSource = "example")) }
        })
    }
}
