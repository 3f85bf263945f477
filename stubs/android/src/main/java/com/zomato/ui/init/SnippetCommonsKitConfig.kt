// Stand-in for the outside snippet-commons UI kit com.zomato.ui.init (not served by any registry): written from this project's callers.
package com.zomato.ui.init

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * How the snippet kit parses: the Gson to use and the classes behind snippet and click-action
 * type names.
 */
interface SnippetCommonsKitConfig {
    fun getGsonInstance(): Gson?
    fun getSnippetDeserializerType(type: String?): Type?
    fun getClickActionDeserializerType(type: String, deserializerType: String?): Type?
}
