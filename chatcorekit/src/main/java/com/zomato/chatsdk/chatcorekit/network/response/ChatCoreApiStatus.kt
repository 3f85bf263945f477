/*
 * The state of an API call as the screens see it: loading, done, failed (with the cause told
 * apart: no network, a logged-out user), and the states of a request action that runs in steps.
 */
package com.zomato.chatsdk.chatcorekit.network.response

enum class ChatCoreApiStatus {
    SUCCESS,
    ERROR,
    LOADING,
    LOGOUT_USER_ERROR,
    FAILURE,
    PROGRESS,
    REFRESH,
    NO_NETWORK,
    COMMAND_FETCH_IN_PROGRESS,
    COMMAND_FETCH_COMPLETED,
    COMMAND_FETCH_FAILED,
    COMMAND_NEED_REFRESH
}
