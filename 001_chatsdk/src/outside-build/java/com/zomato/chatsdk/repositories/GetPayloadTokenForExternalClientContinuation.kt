/*
 * Continuation for fetchPayloadToken: on resume it saves the resumed value, flags label and
 * re-enters that method with itself, so the repository continues after its suspension.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zomato.chatsdk.repositories

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class GetPayloadTokenForExternalClientContinuation(
    private val outerRepo: ChatGenericListingRepository,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var label: Int = 0

    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Keep the raw resumed value and flag the label so the repository resumes its own state machine.
        this.result = result.value
        // Only the sign bit changes, so label 2 becomes Integer.MIN_VALUE + 2.
        label = label or Integer.MIN_VALUE
        return outerRepo.fetchPayloadToken(null as HashMap<String, String>?, this)
    }
}
