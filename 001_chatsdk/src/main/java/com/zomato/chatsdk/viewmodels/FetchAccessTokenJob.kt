/*
 * Suspending wrapper around the helper that fetches and saves the access token.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.utils.helpers.fetchAndSaveAccessToken

suspend fun fetchAccessTokenJob() = fetchAndSaveAccessToken()
