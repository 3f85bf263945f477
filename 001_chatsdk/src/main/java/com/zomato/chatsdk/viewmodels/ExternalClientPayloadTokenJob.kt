/*
 * Suspending wrapper that asks the view model for an external client's payload token from the
 * given headers.
 */
package com.zomato.chatsdk.viewmodels

import java.util.HashMap

internal suspend fun externalClientPayloadTokenJob(
    viewModel: ChatSDKMainActivityVM,
    headers: HashMap<String, String>?
): Pair<Boolean, Int> {
    return viewModel.getPayloadTokenForExternalClient(headers)
}
