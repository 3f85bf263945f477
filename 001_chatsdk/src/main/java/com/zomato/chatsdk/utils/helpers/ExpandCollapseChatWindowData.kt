/*
 * Serializable pair of owner data and snippet response data, passed around as one value.
 */
package com.zomato.chatsdk.utils.helpers

import com.zomato.chatsdk.chatuikit.data.OwnerData
import com.zomato.ui.lib.snippets.SnippetResponseData
import java.io.Serializable

data class ExpandCollapseChatWindowData (
    val ownerData: OwnerData,
    val snippetResponseData: SnippetResponseData
):Serializable
