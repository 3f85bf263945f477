/*
 * Suspending wrapper that returns the access-token result worked out from the given headers, which
 * may be null.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.utils.helpers.getAccessTokenForExternalClient
import java.util.HashMap

internal suspend fun externalClientAccessTokenJob(headers: HashMap<String, String>?): Pair<Boolean, Int> {
    return getAccessTokenForExternalClient(headers)
}
