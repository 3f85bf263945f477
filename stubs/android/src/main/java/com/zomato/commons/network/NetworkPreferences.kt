// Stand-in for the outside network and helper kit com.zomato.commons (not served by any registry): written from this project's callers.
package com.zomato.commons.network

/**
 * What a kit that owns a tag tells the network kit about its server: the base address and the
 * headers (auth, cookies, app info) to put on every request of the tag's main client. Both are
 * read again on every build or request, so changing values take effect at once.
 */
interface NetworkPreferences {
    /** Base address of the API; ends with '/'. */
    fun getBaseUrl(): String

    /** Headers for the next request; an empty map adds none. */
    fun getHeaders(): Map<String, String> = emptyMap()
}
