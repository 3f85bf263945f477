/*
 * Enables the host's send button only while the input holds visible text.
 */
package com.zomato.chatsdk.chatsdk

import android.text.Editable
import android.text.TextWatcher
import com.zomato.chatsdk.activities.TextInputHost

class SendButtonTextWatcher(val owner: TextInputHost) : TextWatcher {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Trimming every character up to space means input made only of spaces, newlines or
        // control characters keeps the button disabled.
        owner.sendButton?.isEnabled = !s.toString().trim { it <= ' ' }.isNullOrEmpty()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // no-op
    }

    override fun afterTextChanged(s: Editable) {
        // no-op
    }
}
