// Stand-in for the outside network and helper kit com.zomato.commons (not served by any registry): written from this project's callers.
package com.zomato.commons.network

/**
 * The settings one tag of the network kit is built from.
 */
class NetworkConfig(val preferences: NetworkPreferences)
