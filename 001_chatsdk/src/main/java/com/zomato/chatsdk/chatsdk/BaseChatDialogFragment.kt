/*
 * Records every lifecycle callback of a dialog fragment as a UI breadcrumb through ZChatSDKLogger,
 * tagged with the concrete subclass's canonical name and the matching UI_EVENT_TYPE. All callbacks
 * are final, so subclasses cannot override them and every dialog built on this class logs the same
 * sequence from ATTACHED to DETACHED. Each method calls super first and logs afterwards, so a
 * breadcrumb is dropped only after the framework step has returned.
 */
package com.zomato.chatsdk.chatsdk

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.zomato.chatsdk.chatcorekit.tracking.UI_EVENT_TYPE
import com.zomato.chatsdk.chatcorekit.tracking.UI_TYPE
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger

/**
 * An abstract base class for all ChatSDK Dialog fragments which adds its lifecycle events
 * to the bread crumbs.
 */
abstract class BaseChatDialogFragment : DialogFragment() {
    /**
     * @param context the context the fragment is being attached to
     *
     * Portrays the following components
     * -- Add fragment to bread crumb
     */
    final override fun onAttach(context: Context) {
        super.onAttach(context)
        // javaClass is resolved at runtime, so the logged name is that of the subclass, not of
        // this base class.
        ZChatSDKLogger.dropUIBreadCrumb(
            javaClass.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.ATTACHED
        )
    }

    /**
     * @param savedInstanceState the bundle that could be restored with the data in case of a restart
     *
     * Portrays the following components
     * -- Add fragment to bread crumb
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        // Logged after super.onCreate returns, so the breadcrumb follows any state restored from
        // savedInstanceState.
        super.onCreate(savedInstanceState)
        ZChatSDKLogger.dropUIBreadCrumb(
            javaClass.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.CREATED
        )
    }

    /**
     * Portrays the following components
     * -- Add fragment to bread crumb
     */
    final override fun onStart() {
        super.onStart()
        ZChatSDKLogger.dropUIBreadCrumb(
            javaClass.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.STARTED
        )
    }

    /**
     * Portrays the following components
     * -- Add fragment to bread crumb
     */
    final override fun onResume() {
        super.onResume()
        ZChatSDKLogger.dropUIBreadCrumb(
            javaClass.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.RESUMED
        )
    }

    /**
     * Portrays the following components
     * -- Add fragment to bread crumb
     */
    final override fun onPause() {
        super.onPause()
        ZChatSDKLogger.dropUIBreadCrumb(
            javaClass.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.PAUSED
        )
    }

    /**
     * Portrays the following components
     * -- Add fragment to bread crumb
     */
    final override fun onStop() {
        super.onStop()
        // The stop breadcrumb also carries isRemoving, which tells the log whether the fragment is
        // being removed rather than just leaving the foreground.
        ZChatSDKLogger.dropUIBreadCrumb(
            javaClass.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.STOPPED,
            isRemoving
        )
    }

    /**
     * Portrays the following components
     * -- Add fragment to bread crumb
     */
    final override fun onDestroy() {
        super.onDestroy()
        ZChatSDKLogger.dropUIBreadCrumb(
            javaClass.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.DESTROYED
        )
    }

    /**
     * Portrays the following components
     * -- Add fragment to bread crumb
     */
    final override fun onDetach() {
        super.onDetach()
        // DETACHED is the last breadcrumb this class drops for a fragment instance.
        ZChatSDKLogger.dropUIBreadCrumb(
            javaClass.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.DETACHED
        )
    }
}
