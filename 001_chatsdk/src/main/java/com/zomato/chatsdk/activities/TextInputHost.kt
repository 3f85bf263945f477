/*
 * A screen with a text input and a send button that SendButtonTextWatcher enables only while the
 * input holds some non-blank text.
 */
package com.zomato.chatsdk.activities

import android.view.View

interface TextInputHost {
    val sendButton: View?
}
