/*
 * The result of an API call as the screens and repositories see it: its status, the parsed body on
 * success, why it failed otherwise, and what is known of the HTTP exchange. The companion runs
 * Retrofit calls into this form: it retries a call that could not reach the server or met a
 * server fault a few times, asks the host for a new access token when the server answers 401 and
 * tries again, and turns an error body into a BaseErrorResponse.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import kotlinx.coroutines.delay
import retrofit2.Response
import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection

data class ChatCoreBaseResponse<T>(
    @SerializedName("status")
    val status: ChatCoreApiStatus? = null,
    @SerializedName("data")
    val data: T? = null,
    @SerializedName("error")
    val error: ChatCoreBaseErrorResponse? = null,
    @SerializedName("api_call_meta_data")
    val apiCallMetaData: ApiCallMetaData? = null
) : Serializable {

    companion object {

        /** How many times a call is made at most before its failure is handed back. */
        private const val MAX_ATTEMPTS = 3

        /** The wait before the second attempt; each later attempt waits one step longer. */
        private const val RETRY_DELAY_MS = 500L

        fun <T> loading(): ChatCoreBaseResponse<T> =
            ChatCoreBaseResponse(ChatCoreApiStatus.LOADING, null, null, null)

        fun <T> success(data: T?, apiCallMetaData: ApiCallMetaData? = null): ChatCoreBaseResponse<T> =
            ChatCoreBaseResponse(ChatCoreApiStatus.SUCCESS, data, null, apiCallMetaData)

        /** A call that threw: NO_NETWORK when the server could not be reached, ERROR otherwise. */
        fun <T> error(throwable: Throwable): ChatCoreBaseResponse<T> = ChatCoreBaseResponse(
            if (throwable is IOException) ChatCoreApiStatus.NO_NETWORK else ChatCoreApiStatus.ERROR,
            null,
            ChatCoreBaseErrorResponse(throwable.toString(), null, null),
            null
        )

        /** A failure found on this side (a bad state, a caught exception) with its message. */
        fun <T> baseInternalErrorResponseTypeConverter(message: String): ChatCoreBaseResponse<T> =
            ChatCoreBaseResponse(ChatCoreApiStatus.ERROR, null, ChatCoreBaseErrorResponse(message, null, null), null)

        suspend fun <T> callApiWithRetry(apiCall: suspend () -> Response<T>): ChatCoreBaseResponse<T> =
            baseResponseTypeConverterWithRetry(apiCall)

        suspend fun <T> callApiWithRetryAndRefreshToken(apiCall: suspend () -> Response<T>): ChatCoreBaseResponse<T> =
            baseResponseTypeConverterWithRetryAndRefreshToken(apiCall)

        /**
         * Runs [apiCall], again after a pause while it cannot reach the server or the server
         * answers 5xx, at most [maxAttempts] times. A call that still cannot reach the server gives
         * NO_NETWORK; other exceptions reach the caller.
         */
        suspend fun <T> baseResponseTypeConverterWithRetry(
            apiCall: suspend () -> Response<T>,
            maxAttempts: Int = MAX_ATTEMPTS
        ): ChatCoreBaseResponse<T> = try {
            toBaseResponse(runWithRetry(apiCall, maxAttempts))
        } catch (e: IOException) {
            error(e)
        }

        /**
         * As [baseResponseTypeConverterWithRetry]; when the server answers 401 a new access token
         * is asked for through the core's init interface and the call is made once more. No token,
         * or a second 401, gives LOGOUT_USER_ERROR.
         */
        suspend fun <T> baseResponseTypeConverterWithRetryAndRefreshToken(
            apiCall: suspend () -> Response<T>,
            maxAttempts: Int = MAX_ATTEMPTS
        ): ChatCoreBaseResponse<T> = try {
            var response = runWithRetry(apiCall, maxAttempts)
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED && refreshAccessToken()) {
                response = runWithRetry(apiCall, maxAttempts)
            }
            toBaseResponse(response)
        } catch (e: IOException) {
            error(e)
        }

        private suspend fun <T> runWithRetry(apiCall: suspend () -> Response<T>, maxAttempts: Int): Response<T> {
            var attempt = 1
            while (true) {
                val response = try {
                    apiCall()
                } catch (e: IOException) {
                    if (attempt >= maxAttempts) throw e
                    null
                }
                if (response != null && (response.code() < HttpURLConnection.HTTP_INTERNAL_ERROR || attempt >= maxAttempts)) {
                    return response
                }
                delay(RETRY_DELAY_MS * attempt)
                attempt++
            }
        }

        private fun <T> toBaseResponse(response: Response<T>): ChatCoreBaseResponse<T> {
            val metaData = ApiCallMetaData.from(response)
            if (response.isSuccessful) return success(response.body(), metaData)
            val status = if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                ChatCoreApiStatus.LOGOUT_USER_ERROR
            } else {
                ChatCoreApiStatus.ERROR
            }
            val error = ChatCoreBaseErrorResponse(response.message(), response.code(), parseErrorBody(response))
            return ChatCoreBaseResponse(status, null, error, metaData)
        }

        private fun parseErrorBody(response: Response<*>): BaseErrorResponse? {
            val body = try {
                response.errorBody()?.string()
            } catch (e: IOException) {
                null
            }
            if (body.isNullOrBlank()) return null
            return try {
                (ChatCoreResourceUtils.gsonInstance ?: Gson()).fromJson(body, BaseErrorResponse::class.java)
            } catch (e: JsonParseException) {
                null
            }
        }

        /**
         * Asks the host for a new access token: first a whole token set through refreshSdkToken,
         * else a bare token through getRefreshToken with the chat's payload arguments. Saves what
         * it gets and tells whether there is a token to try again with.
         */
        private suspend fun refreshAccessToken(): Boolean {
            val initInterface = ChatCoreResourceUtils.chatCoreInitInterface ?: return false
            val userAuthData = initInterface.refreshSdkToken()?.userAuthData
            if (!userAuthData?.accessToken.isNullOrBlank()) {
                ChatCoreResourceUtils.saveChatSdkUserTokenData(userAuthData!!)
                return true
            }
            val payloadArgs = ChatCoreResourceUtils.getChatCoreData()?.payloadArgs
                ?.mapValuesTo(HashMap()) { it.value.toString() }
            val token = initInterface.getRefreshToken(payloadArgs)
            if (token.isNullOrBlank()) return false
            ChatCoreResourceUtils.setAccessToken(token)
            return true
        }
    }
}
