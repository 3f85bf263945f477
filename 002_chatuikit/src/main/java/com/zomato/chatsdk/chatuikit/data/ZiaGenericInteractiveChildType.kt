/*
 * Child type that holds only a type tag, which defaults to "generic".
 */
package com.zomato.chatsdk.chatuikit.data

class ZiaGenericInteractiveChildType(override val type: String = "generic") : ZiaInteractiveChildTypes(type)
