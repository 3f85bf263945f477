/*
 * Drives the chat window's bottom area and forwards user actions from it: the CSAT feedback views,
 * a banner holding bottom text and image, popup menus, interactive replies, client-id selections
 * and form bottom sheets. Interactive replies go to the view model as messages, and form sheets go
 * to the listener. The view model's bottomViewsVisibleLD acts as a master switch over every bottom
 * view: each setter applies its requested state and then hides its views unless that value is
 * exactly true. The lateinit feedback views must be assigned before setCsatBannerVisible is first
 * called.
 */
package com.zomato.chatsdk.activities.fragments

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupMenu
import androidx.appcompat.view.ContextThemeWrapper
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.BottomSheetDataTypeV1
import com.zomato.chatsdk.chatcorekit.network.response.ChatPopupMenuData
import com.zomato.chatsdk.chatcorekit.network.response.FormBottomSheetData
import com.zomato.chatsdk.chatcorekit.network.response.MessageClientIdActionItemData
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatFormBottomSheet
import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatWindowInteractionHandler
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildData
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.TicketInputSnippet
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.views.FeedbackRateView
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.atom.staticviews.StaticTextView
import com.zomato.ui.atomiclib.data.radiobutton.type3.RadioButton3Data
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.lib.organisms.snippets.models.SnippetItemListResponse

/**
 * Implements several SDK callback interfaces, so other chat components call into this fragment
 * through them as well as through its public methods.
 */
class ChatMainWindowFragment :
    BaseChatFragment(),
    ChatNoContentViewHost,
    WindowInsetsHandler,
    MqttSubscriber,
    ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {

    private var messageInputSnippet: BaseMessageInputSnippet? = null
    /**
     * Accessing any lateinit view here before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ticketInputSnippet: TicketInputSnippet
    private lateinit var restartChatLink: ZTextView
    private lateinit var feedbackLayout: FrameLayout
    private lateinit var feedbackRateView: FeedbackRateView
    private lateinit var feedbackProgress: FrameLayout
    /**
     * These three are nullable, so the banner setters do nothing to a view that is absent.
     */
    private var bannerContainer: LinearLayout? = null
    private var bottomTextView: StaticTextView? = null
    private var roundedImageView: ZRoundedImageView? = null
    var viewModel: ChatSDKMainActivityVM? = null
    var listener: ActionListener? = null
    var inputInteraction: ChatWindowInteractionHandler? = null
    private var chatFormController: ChatFormBottomSheet? = null
    /**
     * Each flag keeps the last requested state and is compared with the new one so that only real
     * changes are logged.
     */
    private var csatBannerVisible = false
    /**
     * Set from the status of an input selection sheet in handleFormBottomSheet.
     */
    private var inputSheetVisible = false
    private var formActive = false
    private var bottomTextVisible = false
    private var bottomImageVisible = false

    /**
     * Example: if visible is true and bottomViewsVisibleLD holds null, the flag becomes true and
     * the change is logged, but both views end up GONE.
     */
    fun setCsatBannerVisible(visible: Boolean) {
        if (csatBannerVisible != visible) {
            ZChatSDKLogger.trackJumboLogs(if (visible) "CSAT_BANNER_VISIBLE" else "CSAT_BANNER_GONE")
        }
        csatBannerVisible = visible
        feedbackLayout.visibility = if (visible) View.VISIBLE else View.GONE
        feedbackRateView.visibility = if (visible) View.VISIBLE else View.GONE
        // Using != true also covers a null viewModel and a LiveData that has no value yet.
        if (viewModel?.bottomViewsVisibleLD?.value != true) {
            feedbackLayout.visibility = View.GONE
            feedbackRateView.visibility = View.GONE
        }
    }

    /**
     * bannerContainer is shared with setBottomImageVisible, so whichever of the two setters ran
     * last decides whether the container is shown.
     */
    fun setBottomTextVisible(visible: Boolean) {
        if (bottomTextVisible != visible) {
            ZChatSDKLogger.trackJumboLogs(
                if (visible) "BOTTOM_TEXT_VISIBLE" else "BOTTOM_TEXT_GONE"
            )
        }
        bottomTextVisible = visible
        if (visible) {
            bannerContainer?.visibility = View.VISIBLE
            bottomTextView?.visibility = View.VISIBLE
        } else {
            bannerContainer?.visibility = View.GONE
            bottomTextView?.visibility = View.GONE
        }
        if (viewModel?.bottomViewsVisibleLD?.value != true) {
            bannerContainer?.visibility = View.GONE
            bottomTextView?.visibility = View.GONE
        }
    }

    /**
     * Follows the same change logging and master-switch gating as setBottomTextVisible, but for
     * the rounded image.
     */
    fun setBottomImageVisible(visible: Boolean) {
        if (bottomImageVisible != visible) {
            ZChatSDKLogger.trackJumboLogs(
                if (visible) "BOTTOM_IMAGE_VISIBLE" else "BOTTOM_IMAGE_GONE"
            )
        }
        bottomImageVisible = visible
        if (visible) {
            bannerContainer?.visibility = View.VISIBLE
            roundedImageView?.visibility = View.VISIBLE
        } else {
            bannerContainer?.visibility = View.GONE
            roundedImageView?.visibility = View.GONE
        }
        if (viewModel?.bottomViewsVisibleLD?.value != true) {
            bannerContainer?.visibility = View.GONE
            roundedImageView?.visibility = View.GONE
        }
    }

    fun sendInteractiveChild(
        childData: ZiaInteractiveChildData?,
        bubbleData: ZiaBaseChatBubbleDataInterface,
        isSdkToast: Boolean
    ) {
        // A bubble without an internal message id sends nothing.
        val messageId = bubbleData.internalMessageId ?: return
        // Each send gets a new client id, so tapping the same child twice sends two distinct
        // messages.
        val clientId = ChatMediaUtils.generateUniqueId()
        viewModel?.sendInteractiveChildMessage(
            childData,
            bubbleData,
            clientId,
            messageId,
            bubbleData.ttl,
            isSdkToast,
            null,
            null,
            bubbleData.messageExtensionData?.messageExtensionType
        )
    }

    fun showPopupMenu(chatPopupMenuData: ChatPopupMenuData?) {
        // If the anchor reference no longer resolves to a view, no menu is shown.
        val anchorView = chatPopupMenuData?.anchorView?.get() ?: return
        val contextActivity = activity
        // A PopupMenu needs a live window, so the menu is skipped when the fragment is detached or
        // its activity is finishing or destroyed.
        if (isAdded && contextActivity != null && !contextActivity.isFinishing && !contextActivity.isDestroyed) {
            val wrapper = ContextThemeWrapper(context, R.style.PopupMenuStyle)
            val popupMenu = PopupMenu(wrapper, anchorView, Gravity.TOP or Gravity.END)

            // Each action's list index becomes its menu item id, and each item's click listener is
            // bound to its own action.
            chatPopupMenuData?.actions?.forEachIndexed { index, action ->
                val item = popupMenu.menu.add(0, index, 0, action.label)
                item.setOnMenuItemClickListener(MenuItemClickListener(action, this))
            }
            popupMenu.show()
        }
    }

    /**
     * Forwards the selection first. Then, only while the view model holds a pending client id, it
     * looks in the switch-participants bottom sheet for the snippet with the matching snippetId
     * and returns if there is none.
     */
    fun applyClientIdAction(data: MessageClientIdActionItemData?) {
        onClientIdActionSelected(data?.clientId, data?.title, data?.chatBubbleTitle)
        if (viewModel?.sendingMessageClientData?.clientId != null) {
            val bottomSheetData = viewModel?.switchParticipantsData?.clickAction?.content as? BottomSheetDataTypeV1
            val selectedSnippet = bottomSheetData?.listData?.firstOrNull { it.id == data?.snippetId } ?: return
            // Mark the radio button whose client id matches the pending message as selected
            (selectedSnippet.snippetData as? SnippetItemListResponse<*>)?.itemList
                ?.filterIsInstance<RadioButton3Data>()
                ?.forEach { radioButtonData ->
                    val actionData = radioButtonData.clickAction?.actionData as? MessageClientIdActionItemData
                    // Radio buttons whose action is not MessageClientIdActionItemData keep their
                    // state. Example: with pending id "b" and buttons for "a" and "b", only "b"
                    // ends up selected.
                    if (actionData != null) {
                        radioButtonData.isDefaultSelected =
                            actionData.clientId == viewModel?.sendingMessageClientData?.clientId
                    }
                }
        }
    }

    /**
     * Input selection sheets are handled here and all other sources go straight to showFormSheet.
     */
    fun handleFormBottomSheet(formBottomSheet: FormBottomSheetData, source: String?) {
        if (source == "input_selection_sheet") {
            // The form collapses before the duplicate check, so even a repeated sheet collapses
            // it.
            chatFormController?.expanded = false
            inputSheetVisible = formBottomSheet.status == "visible"
            if (inputSheetVisible) {
                // The same associatedMessageId arriving twice is submitted only once.
                if (viewModel?.inputSelectionSheetMessageId == formBottomSheet.associatedMessageId) {
                    return
                }
                viewModel?.inputSelectionSheetMessageId = formBottomSheet.associatedMessageId
                listener?.submitFormSheet(formBottomSheet)
            } else {
                // Clearing the stored id means a later visible sheet for the same message is
                // submitted again.
                viewModel?.inputSelectionSheetMessageId = null
                setChatFormVisibility(false)
            }
        } else {
            listener?.showFormSheet(formBottomSheet)
        }

    }
}
