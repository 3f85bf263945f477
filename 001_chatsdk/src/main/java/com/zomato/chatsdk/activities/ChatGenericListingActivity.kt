/*
 * A screen that holds one listing fragment and forwards tap actions to it. onCreate turns the
 * "genericListingPayloadVars" extra into a string map and sets the API prefix and omni-ticketing
 * flag on the static ChatCoreApiServiceEndPoints before the fragment is built. These values are
 * shared process-wide, so whichever screen set them last wins. It then runs the ChatUiKit setup
 * again and adds the fragment synchronously under a fixed tag. handleActionData finds the fragment
 * by that tag and hands it GoTo or deeplink actions.
 */
package com.zomato.chatsdk.activities

import android.os.Bundle
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.DeeplinkActionContent
import com.zomato.chatsdk.chatcorekit.network.response.GoToActionData
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.utils.convertToStringHashMap
import com.zomato.chatsdk.chatcorekit.utils.getUrlPrefixFromPayload
import com.zomato.chatsdk.chatcorekit.utils.isOmniTicketingFlow
import com.zomato.chatsdk.chatsdk.BaseChatActivity
import com.zomato.chatsdk.chatsdk.ChatGenericListingFragment
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.utils.helpers.performDeeplinkAction
import com.zomato.ui.atomiclib.data.action.ActionItemData

class ChatGenericListingActivity : BaseChatActivity() {

    companion object {
        @JvmField
        var instanceCount = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_chat_generic_listing)

        val rawPayloadVars = intent.getSerializableExtra("genericListingPayloadVars") as? java.util.HashMap<*, *>
        val payloadVars: HashMap<String, String> = convertToStringHashMap(rawPayloadVars)
        val baseUrl = getUrlPrefixFromPayload(payloadVars)
        //setting prefix for the api calls
        ChatCoreApiServiceEndPoints.prefix = baseUrl
        ChatCoreApiServiceEndPoints.omniTicketingConfig = isOmniTicketingFlow(payloadVars)
        // ChatUiKit sets up the snippet kit (which reads the snippets' tap actions) only in the omni
        // flow, known only now: run its setup again with the flag in place.
        ChatUiKit.chatUiInitInterface?.let { ChatUiKit.initialize(application, it) }

        // The raw map is read again and passed on unconverted, so the fragment gets the original
        // extra rather than the string map built above.
        val genericListingPayloadVars: java.util.HashMap<*, *>? = intent.getSerializableExtra("genericListingPayloadVars") as? java.util.HashMap<*, *>
        val actionData = intent.getSerializableExtra("genericListingActionItemData") as? ActionItemData
        val fragment = ChatGenericListingFragment()
        val bundle = Bundle()
        bundle.putSerializable("genericListingPayloadVars", genericListingPayloadVars)
        bundle.putSerializable("genericListingActionItemData", actionData)
        fragment.arguments = bundle
        // The add is committed at once, so findFragmentByTag in handleActionData can see the
        // fragment as soon as onCreate returns. Allowing state loss avoids the exception a normal
        // commit throws after the state has been saved.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.fragment_container_view, fragment, "ChatGenericListingFragment")
            .commitNowAllowingStateLoss()

    }

    /**
     * Does nothing when the fragment isn't attached, when actionData or its payload is null, or
     * when the payload is neither a GoTo nor a deeplink action. A deeplink is run by the
     * performDeeplinkAction extension with the fragment as receiver.
     */
    fun handleActionData(actionData : ActionItemData?) {
        val genericListingFragment = supportFragmentManager.findFragmentByTag("ChatGenericListingFragment") as? ChatGenericListingFragment
        if (genericListingFragment != null) {
            val actionContent = (actionData?.actionData)
            when(actionContent){
                is GoToActionData -> {
                    genericListingFragment.handleGoToAction(actionContent)
                }
                is DeeplinkActionContent -> {
                    genericListingFragment.performDeeplinkAction(actionContent)
                }
            }
        }
    }
}
