// Stand-in for the outside network and helper kit com.zomato.commons (not served by any registry): written from this project's callers.
package com.zomato.commons.network

import android.content.Context
import com.zomato.commons.common.NetworkCommunicator
import com.zomato.commons.helpers.ResourceUtils
import com.zomato.commons.network.retrofit.RetrofitHelper
import com.zomato.commons.network.utils.AdapterFactoryTypes
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the HTTP stack of one tag and registers it with RetrofitHelper: a main client that
 * carries the config's headers, the communicator's runtime headers, cookies and token refresh,
 * and a third-party client that carries none of them (for absolute pre-signed URLs). Both parse
 * with BaseGsonParser's APP parser of the tag.
 */
object NetworkKitInitializer {

    fun initializeLibraryWithoutPinning(
        context: Context,
        networkConfig: NetworkConfig,
        tag: String,
        communicator: NetworkCommunicator? = null
    ) {
        ResourceUtils.init(context)
        val gson = BaseGsonParser.getGson(AdapterFactoryTypes.APP, tag)
        val baseUrl = networkConfig.preferences.getBaseUrl()

        val mainClient = OkHttpClient.Builder().apply {
            addInterceptor(HeaderInterceptor(networkConfig.preferences, communicator))
            communicator?.tokenRefreshInterceptor(tag)?.let { addInterceptor(it) }
            communicator?.loginCookieJar?.let { cookieJar(it) }
            addCommonInterceptors(communicator, reportAuthFailure = true)
        }.build()
        val thirdPartyClient = OkHttpClient.Builder().apply {
            addCommonInterceptors(communicator, reportAuthFailure = false)
        }.build()

        RetrofitHelper.register(
            tag,
            RetrofitHelper.TagSetup(
                context = context.applicationContext ?: context,
                networkConfig = networkConfig,
                communicator = communicator,
                retrofit = buildRetrofit(baseUrl, mainClient, gson),
                thirdPartyRetrofit = buildRetrofit(baseUrl, thirdPartyClient, gson)
            )
        )
    }

    private fun OkHttpClient.Builder.addCommonInterceptors(
        communicator: NetworkCommunicator?,
        reportAuthFailure: Boolean
    ) {
        communicator ?: return
        if (communicator.retryEnabled() && communicator.maxRetryCount > 0) {
            addInterceptor(RetryInterceptor(communicator.maxRetryCount, communicator.baseRetryBackoffTime.toLong()))
        }
        addInterceptor(ReportingInterceptor(communicator, reportAuthFailure))
    }

    private fun buildRetrofit(baseUrl: String, client: OkHttpClient, gson: com.google.gson.Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
}
