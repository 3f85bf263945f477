// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.action

import okhttp3.Request

/** Follows an API-call action: started, then succeeded or failed. */
interface ApiCallActionListener {
    fun onStarted()
    fun onSuccess(response: ApiCallActionResponse?)
    fun onFailure(response: ApiCallActionResponse?, request: Request?)
}
