/*
 * Kind of a file picked or recorded on the device, before it is sent: decides the preview (image
 * thumbnail, video duration, document icon) and the content type it is uploaded with.
 */
package com.zomato.chatsdk.chatuikit.data

enum class LocalMediaType {
    IMAGE,
    VIDEO,
    AUDIO,
    PDF,
    CSV,
    SPREADSHEET,
    WORD_DOCUMENT,
    PRESENTATION,
    TEXT,
    FILE
}
