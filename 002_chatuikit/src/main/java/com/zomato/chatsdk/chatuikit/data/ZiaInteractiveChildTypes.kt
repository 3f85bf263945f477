/*
 * Sealed base for interactive child kinds, each carrying a type string; the companion constants
 * supply the default strings that subclasses pass up.
 */
package com.zomato.chatsdk.chatuikit.data

import java.io.Serializable

sealed class ZiaInteractiveChildTypes (
    open val type : String
): Serializable {
    companion object {
        const val normal = "normal"
        const val stepper = "stepper"
        const val submit = "submit"
        const val card = "card"
        const val textBox = "textBox"
        const val radio = "radio"
        const val generic = "generic"
    }
}
