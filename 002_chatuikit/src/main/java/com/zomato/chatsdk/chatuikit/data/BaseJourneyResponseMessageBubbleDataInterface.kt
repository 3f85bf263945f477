/*
 * Declares the read-only payload of a journey response bubble: curated snippet items, form data,
 * an API call action and string payload arguments.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.action.ApiCallActionData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.lib.snippets.SnippetResponseData

interface BaseJourneyResponseMessageBubbleDataInterface {
    val curatedSnippets: List<UniversalRvData?>?
    val formData: SnippetResponseData?
    val apiCallActionData: ApiCallActionData?
    val payloadArgs: HashMap<String, String>?
}
