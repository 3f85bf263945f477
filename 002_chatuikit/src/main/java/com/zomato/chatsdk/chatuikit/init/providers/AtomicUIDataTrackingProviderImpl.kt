/*
 * The UI data tracker the UI kit hands to the snippet commons kit: the kit's tracker interface
 * asks nothing of it, so it only marks that tracking is provided.
 */
package com.zomato.chatsdk.chatuikit.init.providers

import com.zomato.ui.atomiclib.init.providers.UiDataTrackerProvider

object AtomicUIDataTrackingProviderImpl : UiDataTrackerProvider
