/*
 * Radio child kind defaulting to "radio"; a plain class, so equality is by identity.
 */
package com.zomato.chatsdk.chatuikit.data

class ZiaRadioInteractiveChildType (
    override val type : String = ZiaInteractiveChildTypes.radio
) : ZiaInteractiveChildTypes(type)
