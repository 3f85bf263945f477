/*
 * Where a locally picked file came from: taken with the camera or chosen from the gallery.
 */
package com.zomato.chatsdk.chatuikit.data

enum class UploadSource {
    CAMERA,
    GALLERY
}
