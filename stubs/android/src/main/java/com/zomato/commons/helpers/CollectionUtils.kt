// Stand-in for the outside network and helper kit com.zomato.commons (not served by any registry): written from this project's callers.
package com.zomato.commons.helpers

/**
 * The element at index, or null when the list is null or index is outside it (including -1).
 */
infix fun <T> List<T>?.getSafely(index: Int): T? {
    if (this == null || index < 0 || index >= size) return null
    return this[index]
}

fun isNullOrEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()
