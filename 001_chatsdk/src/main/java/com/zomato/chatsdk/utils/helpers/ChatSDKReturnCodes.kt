/*
 * Integer codes the SDK returns for logout, deeplink failures, invalid user tokens and
 * initialization errors.
 */
package com.zomato.chatsdk.utils.helpers

object ChatSDKReturnCodes {
    const val LOGOUT_USER = 1

    //Deeplink return codes
    const val DEEPLINK_TYPE_UNKNOWN = 2
    const val DEEPLINK_ERROR = 3

    //User token is invalid
    const val TOKEN_INVALID = 4
    const val INITIALIZE_ERROR = 5
}
