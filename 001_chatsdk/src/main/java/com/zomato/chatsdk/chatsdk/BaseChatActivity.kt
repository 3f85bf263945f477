/*
 * Base activity that applies the SDK's custom theme, if there is one, and records a UI breadcrumb
 * for every lifecycle callback. On create and on resume, it also publishes two values to
 * ChatCoreResourceUtils: the conversation id from the intent extra and a random session id for
 * this instance. The shared values therefore follow whichever chat activity was most recently
 * created or resumed.
 */
package com.zomato.chatsdk.chatsdk

import android.os.Bundle
import android.os.PersistableBundle
import com.zomato.chatsdk.chatcorekit.tracking.UI_EVENT_TYPE
import com.zomato.chatsdk.chatcorekit.tracking.UI_TYPE
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.init.ChatSdk
import java.util.UUID

/**
 * This is to log all lifecycle events of ChatSDK
 */
abstract class BaseChatActivity : ChatThemedActivity() {

    /**
     * Generated once per instance, so a recreated activity gets a new id.
     */
    val sessionId: String = UUID.randomUUID().toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ChatSdk.sdkInitInterface?.getCustomTheme()?.let { setTheme(it) }

        ZChatSDKLogger.dropUIBreadCrumb(getClassName(), UI_TYPE.ACTIVITY, UI_EVENT_TYPE.CREATED)
        ChatCoreResourceUtils.setConversationId(intent.getStringExtra("EXTRA_CONVERSATION_ID"))
        ChatCoreResourceUtils.currentActivitySessionId = sessionId
    }

    /**
     * The persistable variant, used by activities with persistableMode, repeats the same steps and
     * is final, so subclasses cannot change it.
     */
    final override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        ChatSdk.sdkInitInterface?.getCustomTheme()?.let { setTheme(it) }

        ZChatSDKLogger.dropUIBreadCrumb(getClassName(), UI_TYPE.ACTIVITY, UI_EVENT_TYPE.CREATED)
        ChatCoreResourceUtils.setConversationId(intent.getStringExtra("EXTRA_CONVERSATION_ID"))
        ChatCoreResourceUtils.currentActivitySessionId = sessionId
    }

    override fun onStart() {
        super.onStart()
        ZChatSDKLogger.dropUIBreadCrumb(getClassName(), UI_TYPE.ACTIVITY, UI_EVENT_TYPE.STARTED)
    }

    override fun onStop() {
        super.onStop()
        // isFinishing tells the log whether the activity is finishing at this stop.
        ZChatSDKLogger.dropUIBreadCrumb(getClassName(),
            UI_TYPE.ACTIVITY,
            UI_EVENT_TYPE.STOPPED,
            isFinishing)
    }

    override fun onResume() {
        super.onResume()
        ZChatSDKLogger.dropUIBreadCrumb(getClassName(), UI_TYPE.ACTIVITY, UI_EVENT_TYPE.RESUMED)
        // Set again on resume because another chat activity may have overwritten these shared
        // values in the meantime.
        ChatCoreResourceUtils.setConversationId(intent.getStringExtra("EXTRA_CONVERSATION_ID"))
        ChatCoreResourceUtils.currentActivitySessionId = sessionId
    }

    /**
     * Final, so subclasses cannot override pause handling.
     */
    final override fun onPause() {
        super.onPause()
        ZChatSDKLogger.dropUIBreadCrumb(getClassName(), UI_TYPE.ACTIVITY, UI_EVENT_TYPE.PAUSED)
    }

    override fun onDestroy() {
        super.onDestroy()
        ZChatSDKLogger.dropUIBreadCrumb(getClassName(), UI_TYPE.ACTIVITY, UI_EVENT_TYPE.DESTROYED)
    }
}
