/*
 * Drops a UI breadcrumb through ZChatSDKLogger for each fragment lifecycle callback, tagged with
 * the subclass's canonical name and the matching UI_EVENT_TYPE. onStart, onPause and onDetach are
 * final, while onAttach, onCreate, onResume, onStop and onDestroy stay open, so a subclass
 * overriding one of these must call super to keep its breadcrumb. Each callback runs the framework
 * step first and logs once it returns.
 */
package com.zomato.chatsdk.chatsdk

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zomato.chatsdk.chatcorekit.tracking.UI_EVENT_TYPE
import com.zomato.chatsdk.chatcorekit.tracking.UI_TYPE
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler

/**
 * An abstract base class for all ChatSDK fragments which adds its lifecycle events
 * to the bread crumbs.
 */
abstract class ChatBaseFragment : Fragment(), WindowInsetsHandler {
    /**
     * @param context the context the fragment is being attached to
     *
     * Portrays the following components
     * -- Add fragment to bread crumb
     */
    override fun onAttach(context: Context) {
        // An override that skips super here loses both the framework attach and the ATTACHED
        // breadcrumb.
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
    override fun onCreate(savedInstanceState: Bundle?) {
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
    override fun onResume() {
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
    override fun onStop() {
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
    override fun onDestroy() {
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
        // Final, so every subclass drops the DETACHED breadcrumb.
        super.onDetach()
        ZChatSDKLogger.dropUIBreadCrumb(
            javaClass.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.DETACHED
        )
    }
}
