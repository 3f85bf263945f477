/*
 * Suspending wrapper that passes payload-token fetching to the given view model.
 */
package com.zomato.chatsdk.viewmodels

suspend fun fetchPayloadTokenJob(viewModel: ChatSDKMainActivityVM) =
    viewModel.fetchPayloadToken()
