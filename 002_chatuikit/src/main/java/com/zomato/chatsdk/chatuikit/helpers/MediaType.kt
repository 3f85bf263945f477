/*
 * Kind of a media item shown in a message: its name is also the value sent and read back in
 * media lists (see SnippetDataMapper).
 */
package com.zomato.chatsdk.chatuikit.helpers

enum class MediaType {
    IMAGE,
    VIDEO,
    AUDIO,
    PDF,
    CSV,
    SPREADSHEET,
    WORD_DOCUMENT,
    PRESENTATION,
    TEXT,
    DOCUMENT
}
