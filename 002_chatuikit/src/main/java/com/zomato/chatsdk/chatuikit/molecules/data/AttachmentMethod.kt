/*
 * Wraps one required ChatFormButtonData. ChatMediaInputFieldData keeps a list of these.
 */
package com.zomato.chatsdk.chatuikit.molecules.data

import com.zomato.chatsdk.chatuikit.atoms.data.ChatFormButtonData

class AttachmentMethod(
    val formButton: ChatFormButtonData
)
