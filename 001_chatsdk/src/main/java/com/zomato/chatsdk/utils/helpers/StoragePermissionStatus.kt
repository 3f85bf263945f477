/*
 * The result of a storage permission check: full access, access to user-selected media only, or
 * no access.
 */
package com.zomato.chatsdk.utils.helpers

enum class StoragePermissionStatus {
    FULL,
    PARTIAL,
    DENIED
}
