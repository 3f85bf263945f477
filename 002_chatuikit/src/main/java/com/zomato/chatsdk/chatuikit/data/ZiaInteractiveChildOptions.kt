/*
 * Holds a list of interactive children plus a mutable visibility flag.
 */
package com.zomato.chatsdk.chatuikit.data

import java.io.Serializable

data class ZiaInteractiveChildOptions(
    var visibility: Boolean,
    val children: List<ZiaInteractiveChildData>
) : Serializable
