/*
 * The Gson the core kit reads and writes chat JSON with: the network kit's parser of the "CHAT"
 * tag, so that JSON turned back into objects here (MQTT payloads, stored messages, custom data)
 * parses exactly like API responses.
 */
package com.zomato.chatsdk.chatcorekit.utils

import com.google.gson.Gson
import com.zomato.commons.network.BaseGsonParser
import com.zomato.commons.network.utils.AdapterFactoryTypes

object ChatResponseParserUtils {

    @JvmField
    val GSON: Gson = BaseGsonParser.getGson(AdapterFactoryTypes.APP, "CHAT")
}
