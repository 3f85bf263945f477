/*
 * Text box child kind whose type defaults to the "textBox" constant.
 */
package com.zomato.chatsdk.chatuikit.data

import java.io.Serializable

data class ZiaTextBoxInteractiveType(
    override val type : String = ZiaInteractiveChildTypes.textBox
) : ZiaInteractiveChildTypes(type), Serializable
