/*
 * Adapts ChatUiKit's bridge provider to SnippetCommonsKitConfig. Gson and click action types come
 * from the provider and are null when none is set, while snippet types come from the shared
 * common-snippets helper.
 */
package com.zomato.chatsdk.chatuikit.init.providers

import com.google.gson.Gson
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.init.SnippetCommonsKitConfig
import com.zomato.ui.lib.utils.getCommonSnippetsDeserializerTypeHelper
import java.lang.reflect.Type

object SnippetCommonsKitConfigImpl: SnippetCommonsKitConfig {
    override fun getGsonInstance(): Gson?
        = ChatUiKit.chatUiInitInterface?.getGsonInstance()

    override fun getSnippetDeserializerType(type: String?): Type?
        = getCommonSnippetsDeserializerTypeHelper(type)

    override fun getClickActionDeserializerType(type: String, deserializerType: String?): Type?
        = ChatUiKit.chatUiInitInterface?.getAction(type, deserializerType)
}
