/*
 * Loads the feedback page config from the view model's repository into the shared ConfigHolder.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatcorekit.network.response.DeferredAppConfig
import com.zomato.chatsdk.chatsdk.ConfigHolder

suspend fun fetchFeedbackPageConfigForViewModel(viewModel: ChatSDKMainActivityVM) {
    val feedbackPageConfigResponse = viewModel.repo.callGetFeedbackPageConfig()
    // When the response has no data, this sets config to null and replaces any earlier value.
    ConfigHolder.config =(feedbackPageConfigResponse.data as? DeferredAppConfig)?.config
}
