/*
 * A screen with no layout of its own that routes chat deeplinks. It takes the link from the intent
 * data or the "uri" extra, saves it in preferences, and classifies it by host and first path
 * segment. It then starts the matching activity with extras drawn from the query parameters.
 * Before finishing in onCreate, it logs when no route ran and drops a breadcrumb. The companion
 * parsers are plain functions over Uri.parse, so other code can call them without starting this
 * activity.
 */
package com.zomato.chatsdk.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.zomato.chatsdk.chatcorekit.network.response.ConversationResponse
import com.zomato.chatsdk.chatcorekit.tracking.UI_EVENT_TYPE
import com.zomato.chatsdk.chatcorekit.tracking.UI_TYPE
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.queriesToHashMap
import com.zomato.chatsdk.activities.CallbackActivity.Companion.createChatSDKCallBackIntent
import com.zomato.chatsdk.activities.NewTicketActivity.Companion.createNewTicketIntent
import com.zomato.chatsdk.chatsdk.ChatThemedActivity
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.init.ChatSdk.createChatSDKIntent
import com.zomato.commons.helpers.BasePreferencesManager
import java.io.Serializable

class ChatSDKDeepLinkRouter : ChatThemedActivity() {

    companion object {
        const val URI = "uri"
        const val CONVERSATION = "conversation"
        const val PAYLOAD_BUNDLE = "payload_bundle"
        const val CHAT_DEEPLINK_HOST = "unified-support"
        const val CHAT_HOST = "chat"
        const val Z_CHAT_HOST = "zchat"
        const val URL = "url"
        const val CLIENT_IDENTIFIER = "client_identifier"

        private fun extractUrlFromDeeplink(uri: String?): String? {
            val parsedUri = Uri.parse(uri) ?: return null
            return parsedUri.getQueryParameter(URL)
        }

        /**
         * Only an exact "unified-support" host counts. Links with the "chat" or "zchat" host,
         * which getDeeplinkType still treats as conversations, return false here.
         */
        fun isChatSdkDeeplink(uri: String): Boolean {
            val parsedUri = Uri.parse(uri) ?: return false
            return parsedUri.host == CHAT_DEEPLINK_HOST
        }

        /**
         * Example Input: zchat://unified-support/conversation?id=conversationId&address=address&id=xxxxxx&phone=xxxxxxx&Name
         * Example Input: zchat://unified-support/conversation?id=conversationId&address=address&id=xxxxxx&phone=xxxxxxx&Name
         * Output is conversationId (String)
         */
        fun extractIdFromDeepLink(uri: String): String? {
            // When a key repeats, getQueryParameter returns its first value. In the example above,
            // "conversationId" wins over the later id=xxxxxx, and a link without id gives null.
            val parsedUri = Uri.parse(uri) ?: return null
            return parsedUri.getQueryParameter("id")
        }

        /**
         * Example Input: zchat://unified-support/conversation?id=conversationId&address=address&id=xxxxxx&phone=xxxxxxx&Name
         * Example Input: zchat://unified-support/conversation?id=conversationId&address=address&id=xxxxxx&phone=xxxxxxx&Name
         * Output is payloadVars (HashMap<String, String>) built from all query parameters
         */
        fun extractPayloadVarsFromDeepLink(uri: String): HashMap<String, String>? {
            val parsedUri = Uri.parse(uri) ?: return null
            return parsedUri.queriesToHashMap()
        }

        fun extractOrderIdFromDeeplink(uri: String): String? {
            val parsedUri = Uri.parse(uri) ?: return null
            val orderId = parsedUri.getQueryParameter("orderId")
            // TextUtils.isEmpty treats both null and "" as empty. So "?orderId=&tab_id=7" returns
            // "7", "?orderId=5&tab_id=7" returns "5", and a link with neither returns null.
            return if (TextUtils.isEmpty(orderId)) {
                parsedUri.getQueryParameter("tab_id")
            } else orderId
        }

        fun extractFeedbackIdFromDeepLink(uri: String): String? {
            val parsedUri = Uri.parse(uri) ?: return null
            return parsedUri.getQueryParameter("fid")
        }

        fun extractOpenedSourceFromDeepLink(uri: String): String? {
            val parsedUri = Uri.parse(uri) ?: return null
            return parsedUri.getQueryParameter("openedSource")
        }

        fun extractSendMessageTextFromDeepLink(uri: String): String? {
            val parsedUri = Uri.parse(uri) ?: return null
            return parsedUri.getQueryParameter("sendText")
        }

        fun extractInputMessageTextFromDeepLink(uri: String): String? {
            val parsedUri = Uri.parse(uri) ?: return null
            return parsedUri.getQueryParameter("inputText")
        }

        enum class DeeplinkType {
            UNKNOWN, GROUP, CONVERSATION, FEEDBACK, CALLBACK, CREATE_TICKET, SUPPORT_HUB, BOT_BUILDER
        }

        fun getDeeplinkType(uri: String): DeeplinkType {
            val parsedUri = Uri.parse(uri)
            if(parsedUri.host == CHAT_HOST || parsedUri.host == Z_CHAT_HOST){
                return DeeplinkType.CONVERSATION
            } else if(parsedUri.host == CHAT_DEEPLINK_HOST) {
                if (parsedUri.pathSegments != null && parsedUri.pathSegments.size>0) {
                    return when {
                        parsedUri.pathSegments[0].equals("room") ->  DeeplinkType.GROUP
                        parsedUri.pathSegments[0].equals("conversation") ->  DeeplinkType.CONVERSATION
                        parsedUri.pathSegments[0].equals("feedback") ->  DeeplinkType.FEEDBACK
                        parsedUri.pathSegments[0].equals("callback") ->  DeeplinkType.CALLBACK
                        parsedUri.pathSegments[0].equals("raise-ticket") ->  DeeplinkType.CREATE_TICKET
                        parsedUri.pathSegments[0].equals("supportHub") ->  DeeplinkType.SUPPORT_HUB
                        parsedUri.pathSegments[0].equals("builder") ->  DeeplinkType.BOT_BUILDER
                        else -> DeeplinkType.UNKNOWN
                    }
                }
            }
            return DeeplinkType.UNKNOWN
        }
    }

    /**
     * The empty default means "no link": onCreate routes only when a link was found.
     */
    var deeplinkUri: String = ""
    var conversation: ConversationResponse? = null
    /**
     * Set by each branch that starts an activity, and read once at the end to log links that led
     * nowhere.
     */
    var handled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent's data URI takes precedence over the "uri" extra; if both are missing, the
        // value stays empty.
        deeplinkUri = intent.data?.toString() ?: intent.getStringExtra(URI) ?: deeplinkUri
        conversation = intent.getSerializableExtra(CONVERSATION) as? ConversationResponse
        if (deeplinkUri.isNotEmpty()) {
            // Saved before classifying, so unknown and unrouted links are recorded too.
            BasePreferencesManager.putString("chat_last_tapped_deeplink", deeplinkUri)
            val deeplinkType = getDeeplinkType(deeplinkUri)
            when(deeplinkType){
                // Builder and conversation links take the same path: the id parameter becomes the
                // conversation id, and every query parameter is passed on as payloadVars.
                DeeplinkType.BOT_BUILDER -> {
                    val conversationId = extractIdFromDeepLink(deeplinkUri)
                    val payloadVars = extractPayloadVarsFromDeepLink(deeplinkUri)
                    launchChatSdk(conversationId, payloadVars)
                    handled = true
                }
                DeeplinkType.CONVERSATION -> {
                    val conversationId = extractIdFromDeepLink(deeplinkUri)
                    val payloadVars = extractPayloadVarsFromDeepLink(deeplinkUri)
                    launchChatSdk(conversationId, payloadVars)
                    handled = true
                }
                // The feedback object and rating view data go in as explicit nulls, so
                // FeedbackActivity gets only the conversation id and the "fid" value from the
                // link.
                DeeplinkType.FEEDBACK -> {
                    val conversationId = extractIdFromDeepLink(deeplinkUri)
                    val feedbackId = extractFeedbackIdFromDeepLink(deeplinkUri)
                    val feedback: Serializable? = null
                    val feedbackRatingViewData: Serializable? = null
                    val intent = Intent(this, FeedbackActivity::class.java)
                    intent.putExtra("feedback", feedback)
                    intent.putExtra("feedbackRatingViewData", feedbackRatingViewData)
                    intent.putExtra("EXTRA_CONVERSATION_ID", conversationId)
                    intent.putExtra("feedbackId", feedbackId)
                    startActivity(intent)
                    handled = true
                }
                DeeplinkType.CALLBACK -> {
                    val conversationId = extractIdFromDeepLink(deeplinkUri)
                    val payloadVars = extractPayloadVarsFromDeepLink(deeplinkUri)
                    val intent = createChatSDKCallBackIntent(
                        payloadVars,
                        conversationId,
                        extractOpenedSourceFromDeepLink(deeplinkUri)
                    )
                    // CLEAR_TOP brings an existing instance of the target in this task to the
                    // front and closes the activities above it, instead of stacking a copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    handled = true
                }
                DeeplinkType.CREATE_TICKET -> {
                    val payloadVars = extractPayloadVarsFromDeepLink(deeplinkUri)
                    // This "intent" is still the activity's own Intent, because the local val of
                    // the same name is declared only on the next line. The bundle therefore comes
                    // from the caller's extras, not from the link.
                    val additionalViewDetailsObject = intent.getBundleExtra(PAYLOAD_BUNDLE)
                    val intent = createNewTicketIntent(
                        payloadVars,
                        extractOpenedSourceFromDeepLink(deeplinkUri),
                        additionalViewDetailsObject
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    handled = true
                }
                // The extras use the keys ChatGenericListingActivity reads. The action item is
                // null, so that screen passes null on to its fragment.
                DeeplinkType.SUPPORT_HUB-> {
                    val payloadVars = extractPayloadVarsFromDeepLink(deeplinkUri)
                    val actionData: Serializable? = null
                    val intent = Intent(this, ChatGenericListingActivity::class.java)
                    intent.putExtra("genericListingPayloadVars", payloadVars)
                    intent.putExtra("genericListingActionItemData", actionData)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    handled = true
                }
                else -> {
                    // Fallback for GROUP and UNKNOWN links: the event is logged first. A chat
                    // opens only when the caller supplied a ConversationResponse, using its
                    // conversationId together with the link's query parameters.
                    ZChatSDKLogger.trackJumboLogsWithTableName(
                        oneSupportEventsTableBuilder = ZChatSDKLogger.defaultOneSupportEventsTableBuilder.apply { eventName = "UNKNOWN_DEEPLINK_FIRED" }
                    )
                    val payloadVars = extractPayloadVarsFromDeepLink(deeplinkUri)
                    conversation?.let {
                        launchChatSdk(it.conversationId, payloadVars)
                        handled = true
                    }
                }
            }
        }
        // handled stays false for an empty link, or for a fallback link that came without a
        // conversation.
        if (!handled) ZChatSDKLogger.trackJumboLogs("DEEPLINK_NOT_EXECUTED", null, deeplinkUri)
        ZChatSDKLogger.dropUIBreadCrumb(deeplinkUri, UI_TYPE.DEEPLINK, UI_EVENT_TYPE.RECEIVED);
        // Finishes in every case, whether or not a target was started.
        finish()
    }

    /**
     * Besides the given arguments, this reads orderId or tab_id, openedSource, sendText and
     * inputText from the stored deeplinkUri, and passes the conversation field. So deeplinkUri and
     * conversation must be set before it is called, as onCreate does.
     */
    fun launchChatSdk(conversationId: String?, payloadVars: HashMap<String, String>?) {
        val intent = createChatSDKIntent(
            conversationId,
            conversationContext = extractOrderIdFromDeeplink(deeplinkUri),
            conversation = conversation,
            openChatSource = extractOpenedSourceFromDeepLink(deeplinkUri),
            payloadVars = payloadVars,
            sendMessageText = extractSendMessageTextFromDeepLink(deeplinkUri),
            inputMessageText = extractInputMessageTextFromDeepLink(deeplinkUri)
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }
}
