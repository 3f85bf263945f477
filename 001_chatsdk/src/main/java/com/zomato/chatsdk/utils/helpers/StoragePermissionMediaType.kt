/*
 * The kind of shared media a storage permission request is made for.
 */
package com.zomato.chatsdk.utils.helpers

enum class StoragePermissionMediaType {
    IMAGES
}
