// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.action

import java.io.Serializable

/** What an API-call action returns: an error code on failure, free-form data on success. */
data class ApiCallActionResponse(
    val errorCode: Int? = null,
    val customData: Any? = null
) : Serializable
