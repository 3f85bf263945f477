/*
 * Exposes the base input text field snippet under a chat-kit name with the standard view
 * constructors, adding no behaviour of its own.
 */
package com.zomato.chatsdk.chatuikit.atoms

import android.content.Context
import android.util.AttributeSet

import com.zomato.ui.lib.organisms.snippets.inputTextField.BaseInputTextFieldSnippet

import kotlin.jvm.JvmOverloads

class ChatInputTextField @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseInputTextFieldSnippet(ctx, attrs, defStyleAttr)
