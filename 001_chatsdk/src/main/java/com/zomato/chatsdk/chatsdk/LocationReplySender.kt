/*
 * Connects a last-location lookup to the chat screen's location sharing. When a location arrives,
 * or GPS is on, it starts sharing with the stored message id, reply data and button action id;
 * otherwise it asks the user to resolve location settings.
 */
package com.zomato.chatsdk.chatsdk

import android.location.Location
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.init.ChatSdk

class LocationReplySender(
    private val onLocationReceived: ChatSDKMainActivity,
    private val internalMessageId: String,
    private val replyData: ReplyData?,
    private val primaryButtonClickActionId: Int?
): LocationUtils.LastLocationListener {

    /**
     * The fetched location is not read here; a successful fetch only starts sharing with the
     * constructor values.
     */
    override fun onLocationFetched(location: Location) {
        onLocationReceived.startShareLocation(internalMessageId, replyData, primaryButtonClickActionId)
    }

    override fun onLocationUnavailable() {
        val applicationContext = ChatSdk.applicationContext
        // An enabled GPS provider is enough to go ahead with sharing, even without a last-known
        // location. A null application context skips straight to the settings branch, which runs
        // only while the activity is neither finishing nor destroyed.
        if (applicationContext != null && LocationUtils.isGpsProviderEnabled(applicationContext)) {
            onLocationReceived.startShareLocation(internalMessageId, replyData, primaryButtonClickActionId)
        } else if (!onLocationReceived.isFinishing && !onLocationReceived.isDestroyed) {
            // let the user resolve the location settings
            LocationUtils.checkLocationSettings2(onLocationReceived)
        }

    }
}
