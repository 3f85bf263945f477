/*
 * Upload progress of a locally picked file shown in a media preview.
 */
package com.zomato.chatsdk.chatuikit.data

enum class MediaUploadStatus {
    TO_BE_UPLOADED,
    UPLOADING
}
