/*
 * Continuation for fetchListingResponseData: each resume stores the resumed value, flags label and
 * calls that method again with itself, so the repository continues from where it suspended.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zomato.chatsdk.repositories

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class GetChatGenericListingResponseDataContinuation(
    private val outerRepo: ChatGenericListingRepository,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var label: Int = 0

    var spilledRepo: ChatGenericListingRepository? = null

    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Keep the raw resumed value and flag the label so the repository resumes its own state machine.
        this.result = result.value
        // OR with Integer.MIN_VALUE sets only the sign bit, so label 1 becomes negative while its
        // low bits still read 1.
        label = label or Integer.MIN_VALUE
        return outerRepo.fetchListingResponseData(null as HashMap<String, String>?, this)
    }
}
