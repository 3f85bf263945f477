/*
 * Performs the API call an ApiCallActionData describes when the user taps it: a POST of the
 * action's additionalPayload to its url (relative to the chat API or absolute) on the main client
 * of the given network kit tag. The listener, when given, hears onStarted, then onSuccess with the
 * parsed ApiCallActionResponse or onFailure with the HTTP code and request. The call is tied to the
 * tapping screen's lifecycle when the context has one, and runs on the main thread otherwise.
 * Callers name the arguments in three ways; each pair of names below means the same thing.
 */
package com.zomato.chatsdk.chatcorekit.network.helpers

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.commons.network.retrofit.RetrofitHelper
import com.zomato.ui.atomiclib.data.action.ApiCallActionData
import com.zomato.ui.atomiclib.data.action.ApiCallActionListener
import com.zomato.ui.atomiclib.data.action.ApiCallActionResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

object ChatAPICallOnTapHelper {

    private interface ApiCallOnTapService {
        @POST
        suspend fun performApiCall(
            @Url url: String,
            @Body body: Map<String, String>
        ): Response<ApiCallActionResponse>
    }

    private val fallbackScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * tag / triggeredFrom / screenType: the network kit tag; apiCallActionData / apiCallData: the
     * action; activityContext / activity / context: the tapping screen; apiCallResultListener /
     * callback: who hears the outcome. Without a tag, an action or a url nothing is sent.
     */
    fun triggerNetworkCall(
        tag: String? = null,
        apiCallActionData: ApiCallActionData? = null,
        activityContext: Context? = null,
        apiCallResultListener: ApiCallActionListener? = null,
        triggeredFrom: String? = null,
        activity: Context? = null,
        callback: ApiCallActionListener? = null,
        screenType: String? = null,
        apiCallData: ApiCallActionData? = null,
        context: Context? = null
    ) {
        val networkTag = tag ?: triggeredFrom ?: screenType ?: return
        val actionData = apiCallActionData ?: apiCallData ?: return
        val url = actionData.url ?: return
        val listener = apiCallResultListener ?: callback
        val screen = activityContext ?: activity ?: context
        val scope = (screen as? LifecycleOwner)?.lifecycleScope ?: fallbackScope
        val body = actionData.additionalPayload ?: HashMap()
        scope.launch(Dispatchers.Main) {
            listener?.onStarted()
            try {
                val response = withContext(Dispatchers.IO) {
                    RetrofitHelper.createRetrofitService(ApiCallOnTapService::class.java, networkTag)
                        .performApiCall(url, body)
                }
                if (response.isSuccessful) {
                    listener?.onSuccess(response.body())
                } else {
                    listener?.onFailure(ApiCallActionResponse(errorCode = response.code()), response.raw().request)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ZChatSDKLogger.logAndPrintException(e)
                listener?.onFailure(null, null)
            }
        }
    }
}
