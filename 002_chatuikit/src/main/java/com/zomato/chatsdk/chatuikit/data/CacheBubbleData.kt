/*
 * Contract for data with a settable, non-null path and a nullable key.
 */
package com.zomato.chatsdk.chatuikit.data

interface CacheBubbleData {
    var path: String
    var key: String?
}
