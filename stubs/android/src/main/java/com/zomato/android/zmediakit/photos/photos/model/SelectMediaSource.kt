// Stand-in for the outside media kit com.zomato.android.zmediakit (not served by any registry): written from this project's callers.
package com.zomato.android.zmediakit.photos.photos.model

/**
 * Which feature opened the media picker.
 */
enum class SelectMediaSource {
    CHAT
}
