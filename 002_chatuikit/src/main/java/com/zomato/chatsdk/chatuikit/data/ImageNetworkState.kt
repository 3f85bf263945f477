/*
 * Where the picture of an image bubble comes from: a local file still to be uploaded, a remote
 * file to be downloaded, or a map snapshot of a shared location.
 */
package com.zomato.chatsdk.chatuikit.data

enum class ImageNetworkState {
    TO_BE_UPLOADED,
    TO_BE_DOWNLOADED,
    LOCATION
}
