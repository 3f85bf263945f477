/*
 * Pairs the selected document, which is required, with optional common send data.
 */
package com.zomato.chatsdk.repositories.data

import java.io.Serializable

data class SendDocumentData(
    val documentSelectData: DocumentSelectData,
    val sendMessageCommonData: SendMessageCommonData?
) : Serializable
