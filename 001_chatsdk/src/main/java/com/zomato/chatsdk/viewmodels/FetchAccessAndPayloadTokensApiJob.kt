/*
 * Suspending wrapper that calls the view model's combined access and payload token fetch.
 */
package com.zomato.chatsdk.viewmodels

suspend fun fetchAccessAndPayloadTokensApiJob(viewModel: ChatSDKMainActivityVM) =
    viewModel.fetchAccessAndPayloadTokensApi()
