// Stand-in for the outside network and helper kit com.zomato.commons (not served by any registry): written from this project's callers.
package com.zomato.commons.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zomato.commons.network.utils.AdapterFactoryTypes
import java.util.concurrent.ConcurrentHashMap

/**
 * One Gson per parser family and tag, made on first request and shared afterwards, so the
 * network kit and every caller of the same tag parse alike.
 */
object BaseGsonParser {

    private val parsers = ConcurrentHashMap<String, Gson>()

    fun getGson(type: AdapterFactoryTypes, tag: String): Gson =
        parsers.getOrPut("${type.name}:$tag") { GsonBuilder().create() }
}
