// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.inputTextField

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The kit's text input: an edit text that keeps the platform's edit-text style (focusable,
 * editable) even when built with no style of its own.
 */
open class BaseInputTextFieldSnippet @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatEditText(ctx, attrs, if (defStyleAttr == 0) android.R.attr.editTextStyle else defStyleAttr)
