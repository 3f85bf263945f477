// Stand-in for the outside network and helper kit com.zomato.commons (not served by any registry): written from this project's callers.
package com.zomato.commons.network

import com.zomato.commons.common.NetworkCommunicator
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Puts the config's headers and the communicator's runtime headers on every request.
 */
internal class HeaderInterceptor(
    private val preferences: NetworkPreferences,
    private val communicator: NetworkCommunicator?
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        preferences.getHeaders().forEach { (name, value) -> builder.header(name, value) }
        communicator?.runtimeHeaders?.forEach { (name, value) -> builder.header(name, value) }
        return chain.proceed(builder.build())
    }
}

/**
 * Repeats a request that failed with an IOException up to maxRetryCount more times, waiting
 * baseBackoffMs, then twice that, and so on between attempts.
 */
internal class RetryInterceptor(
    private val maxRetryCount: Int,
    private val baseBackoffMs: Long
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var attempt = 0
        while (true) {
            try {
                return chain.proceed(chain.request())
            } catch (e: IOException) {
                if (attempt >= maxRetryCount) throw e
                Thread.sleep(baseBackoffMs shl attempt)
                attempt++
            }
        }
    }
}

/**
 * Reports each call to the communicator: performance traces around it, a cURL-style log line
 * when asked for, exceptions, and authentication failures (HTTP 401) of the main client.
 */
internal class ReportingInterceptor(
    private val communicator: NetworkCommunicator,
    private val reportAuthFailure: Boolean
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val logging = communicator.shouldEnableCURLLogging()
        if (logging) {
            communicator.logMessage("curl -X ${request.method} '${request.url}'")
        }
        communicator.startFirebasePerfTrace(request)
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            communicator.logAndPrintException(e)
            throw e
        }
        communicator.stopFirebasePerfTrace(request, response)
        if (logging && communicator.shouldAddResponseToCurlLogger()) {
            communicator.logMessage("<-- ${response.code} ${request.url} (${communicator.getPageName(request.url)})")
        }
        if (reportAuthFailure && response.code == 401) {
            communicator.onNetworkCallAuthenticationFailed()
        }
        return response
    }
}
