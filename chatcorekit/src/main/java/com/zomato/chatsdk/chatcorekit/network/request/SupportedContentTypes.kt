/*
 * The kinds of media a message can carry: the content type string used on this device and the
 * code the server expects.
 */
package com.zomato.chatsdk.chatcorekit.network.request

enum class SupportedContentTypes(val value: String, val code: Int) {
    IMAGE("image", 1),
    VIDEO("video", 2),
    AUDIO("audio", 3),
    PDF("pdf", 4),
    CSV("csv", 5),
    SPREADSHEET("spreadsheet", 6),
    WORD_DOCUMENT("word_document", 7),
    PRESENTATION("presentation", 8),
    TEXT("text", 9),
    DOCUMENT("document", 10)
}
