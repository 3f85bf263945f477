/*
 * Suspending wrapper that runs the view model's addLocallyFailedMessages step.
 */
package com.zomato.chatsdk.viewmodels

suspend fun addLocallyFailedMessagesJob(viewModel: ChatSDKMainActivityVM) =
    viewModel.addLocallyFailedMessages()
