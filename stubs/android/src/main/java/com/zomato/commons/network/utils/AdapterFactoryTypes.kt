// Stand-in for the outside network and helper kit com.zomato.commons (not served by any registry): written from this project's callers.
package com.zomato.commons.network.utils

/**
 * Which family of parsers a Gson instance is made for.
 */
enum class AdapterFactoryTypes {
    APP
}
