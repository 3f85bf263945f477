/*
 * Which media a camera or gallery picker lets the user choose: photos only, videos only, or both,
 * with the type listed first opened first. The camera intent maps the first two by ordinal and
 * sends every later entry as both types, so the order of the entries matters.
 */
package com.zomato.chatsdk.activities.fragments.base

enum class ChatMediaChooseType {
    PHOTOS,
    VIDEOS,
    PHOTOS_AND_VIDEOS,
    VIDEOS_AND_PHOTOS
}
