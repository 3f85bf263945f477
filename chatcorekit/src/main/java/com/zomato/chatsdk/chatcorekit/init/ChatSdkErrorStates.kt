/*
 * The error screens the SDK can show; the host supplies a text and an image for each.
 */
package com.zomato.chatsdk.chatcorekit.init

enum class ChatSdkErrorStates {
    SOMETHING_WENT_WRONG,
    NO_INTERNET_STATE,
    RETRY_EXCEEDED,
    FORBIDDEN_PAGE,
    OS_DOWNTIME
}
