/*
 * Suspend lambda that fetches support hub actions through the repository's
 * chatGenericListingService with the given query map and yields the Retrofit response. invoke
 * builds a fresh copy via create and runs invokeSuspend from label 0, which starts the service
 * call. If the call finishes at once, its value is returned directly; otherwise the coroutine
 * later resumes at label 1 with the outcome.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.response.ChatGenericListingResponseData
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function1
import retrofit2.Response

internal class GetChatGenericListingResponseDataResponse(
    private val outerRepo: ChatGenericListingRepository,
    private val queryParams: HashMap<String, String>,
    completion: Continuation<Any?>?
) : SuspendLambda(1, completion), Function1<Continuation<in Response<ChatGenericListingResponseData>>, Any?> {
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                result.throwOnFailure()
                val service = outerRepo.service
                // Set before starting the call, so a later resume lands in branch 1 rather than
                // sending the request again.
                label = 1
                // Calls the service with its first parameter left at its default; resumes this lambda when done.
                return (suspend { service.getSupportHubActions(queryMap = queryParams) })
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

    /**
     * Each invocation gets its own instance, so its label starts at 0.
     */
    override fun create(completion: Continuation<*>): Continuation<Unit> {
        return GetChatGenericListingResponseDataResponse(
            outerRepo,
            queryParams,
            completion as Continuation<Any?>
        ) as Continuation<Unit>
    }

    override fun invoke(p1: Continuation<in Response<ChatGenericListingResponseData>>): Any? {
        return (create(p1) as GetChatGenericListingResponseDataResponse).invokeSuspend(
            Result.success<Unit>(
                Unit
            )
        )
    }
}
