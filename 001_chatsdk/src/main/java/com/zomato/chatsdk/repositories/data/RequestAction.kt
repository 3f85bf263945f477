/*
 * Pairs a request action's content with its server response, its origin and an optional source
 * string.
 */
package com.zomato.chatsdk.repositories.data

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.DynamicRequestResponse
import com.zomato.chatsdk.chatcorekit.network.response.RequestActionContent
import java.io.Serializable

data class RequestAction(
    val actionContent: RequestActionContent,
    val actionResponse: ChatCoreBaseResponse<DynamicRequestResponse>,
    val actionOrigin: ActionOrigin,
    val actionSource: String?
): Serializable{
    companion object {
        /**
         * Keeps content, origin and source from action and swaps in response, like
         * copy(actionResponse = response); JvmStatic exposes it as a static to Java.
         */
        @JvmStatic
        fun withResponse(action: RequestAction, response: ChatCoreBaseResponse<DynamicRequestResponse>): RequestAction {
            return RequestAction(action.actionContent, response, action.actionOrigin, action.actionSource)
        }
    }
}
