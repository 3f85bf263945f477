/*
 * Suspend lambda that requests a payload token through the repository's chatGenericListingService
 * and yields the Retrofit response. invoke makes a fresh copy via create and runs it from label 0,
 * which starts the call. A result available at once is returned directly; otherwise the coroutine
 * resumes at label 1 with the outcome.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.response.PayloadTokenData
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function1
import retrofit2.Response

internal class GetPayloadTokenForExternalClientResponse(
    private val outerRepo: ChatGenericListingRepository,
    private val queryParams: HashMap<String, String>?,
    completion: Continuation<Any?>?
) : SuspendLambda(1, completion), Function1<Continuation<in Response<PayloadTokenData>>, Any?> {
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                result.throwOnFailure()
                val service = outerRepo.service
                // A null query map is sent as an empty map, so the service always receives a
                // non-null map.
                val localParams = queryParams ?: HashMap()
                // Set before the call, so a resume lands in branch 1 rather than repeating the
                // request.
                label = 1
                // Calls the service with its first parameter left at its default; resumes this lambda when done.
                return (suspend { service.getPayloadTokenForExternalClient(queryMap = localParams) })
                    .startCoroutineUninterceptedOrReturn(this)
            }

            1 -> {
                result.throwOnFailure()
                // Hands back the response, or rethrows the call's failure.
                result.getOrThrow()
            }

            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }

    override fun create(completion: Continuation<*>): Continuation<Unit> {
        return GetPayloadTokenForExternalClientResponse(
            outerRepo,
            queryParams,
            completion as Continuation<Any?>
        ) as Continuation<Unit>
    }

    override fun invoke(p1: Continuation<in Response<PayloadTokenData>>): Any? {
        return (create(p1) as GetPayloadTokenForExternalClientResponse).invokeSuspend(
            Result.success<Unit>(
                Unit
            )
        )
    }
}
