/*
 * Hosts the chat screen: a single container activity that adds the chat window fragment on resume
 * and then acts as the listener for every child fragment and sheet it opens. Most callbacks look
 * up the chat window by its tag and pass the user's input to it or to its view model, so input is
 * dropped when that fragment is not attached. Overlay screens are added to the same container with
 * back-stack entries, while input sheets are shown as dialogs. Location sharing goes through a
 * permission request or a settings result, then a separate activity whose result comes back in
 * onActivityResult; pendingQuickReplyPillId carries the pill id across that round trip. Every exit
 * runs through dismissBannerCode.
 */
package com.zomato.chatsdk.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognizerIntent
import androidx.activity.result.ActivityResult
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import com.google.android.gms.location.LocationServices
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.fragments.AddAttachmentFragment
import com.zomato.chatsdk.activities.fragments.ChatMainWindowFragment
import com.zomato.chatsdk.activities.fragments.ImagePreviewFragment
import com.zomato.chatsdk.activities.fragments.MessageFeedbackFragment
import com.zomato.chatsdk.activities.fragments.base.ChatMediaChooseType
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatcorekit.network.response.ChatSessionPubSubChannel
import com.zomato.chatsdk.chatcorekit.network.response.ChatWindowState
import com.zomato.chatsdk.chatcorekit.network.response.ConversationResponse
import com.zomato.chatsdk.chatcorekit.network.response.CreateIssueStatusType
import com.zomato.chatsdk.chatcorekit.network.response.CustomReplyBoxContent
import com.zomato.chatsdk.chatcorekit.network.response.FileUploadActionContent
import com.zomato.chatsdk.chatcorekit.network.response.FormBottomSheetData
import com.zomato.chatsdk.chatcorekit.network.response.ItemSelectionV2ChatAction
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatcorekit.utils.convertToStringHashMap
import com.zomato.chatsdk.chatcorekit.utils.getMetaDataForChatAction
import com.zomato.chatsdk.chatcorekit.utils.getUrlPrefixFromPayload
import com.zomato.chatsdk.chatcorekit.utils.isOmniTicketingFlow
import com.zomato.chatsdk.chatsdk.AttachmentConfigHelper
import com.zomato.chatsdk.chatsdk.BaseChatActivity
import com.zomato.chatsdk.chatsdk.ChatDynamicFormFragment
import com.zomato.chatsdk.chatsdk.ChatMessageOrigin
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.ConfigHolder
import com.zomato.chatsdk.chatsdk.ContextHolder
import com.zomato.chatsdk.chatsdk.ItemSelectionV2Fragment
import com.zomato.chatsdk.chatsdk.LocationReplySender
import com.zomato.chatsdk.chatsdk.LocationUtils
import com.zomato.chatsdk.chatsdk.ParticipantInfoFragment
import com.zomato.chatsdk.chatsdk.ReadReceiptsFragment
import com.zomato.chatsdk.chatsdk.StoragePermissionHelper
import com.zomato.chatsdk.chatsdk.VideoPreviewFragment
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseLocalMediaData
import com.zomato.chatsdk.chatuikit.data.ItemSelectionBottomSheetComponentData
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.helpers.hideKeyboard
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIcon
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.ItemSelectionV2Repo
import com.zomato.chatsdk.repositories.data.ActionOrigin
import com.zomato.chatsdk.repositories.data.SendLocationData
import com.zomato.chatsdk.repositories.data.ShareLocationFragmentData
import com.zomato.chatsdk.utils.PermissionUtils
import com.zomato.chatsdk.utils.helpers.MqttAuthData
import com.zomato.chatsdk.utils.helpers.MqttTopicConfig
import com.zomato.chatsdk.utils.helpers.StoragePermissionMediaType
import com.zomato.chatsdk.utils.helpers.StoragePermissionStatus
import com.zomato.commons.helpers.BasePreferencesManager
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown
import com.zomato.ui.lib.data.action.CopyToClipboardData
import com.zomato.ui.lib.organisms.bottomsheet.VoiceListeningBottomsheet
import com.zomato.ui.lib.utils.startSpeechRecognition
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * Implements every listener its child fragments and sheets call back into. No reference to the
 * chat window is kept; each callback resolves it by tag, so it always acts on the instance
 * attached at that moment.
 */
class ChatSDKMainActivity : 
    BaseChatActivity(),
    ChatMainWindowFragment.ActionListener,
    AddAttachmentFragment.AttachmentListener,
    ImagePreviewFragment.ImagePreviewListener,
    ParticipantInfoFragment.ParticipantInfoListener,
    TextInputBottomSheetFragment.TextInputBottomSheetFragmentListener,
    ReadReceiptsFragment.ReadReceiptsListener,
    AudioInputBottomSheetChatSDKFragment.SubmitListener,
    ActionInputBottomSheetType1Fragment.ActionInputBottomSheetListener,
    ItemSelectionV2Fragment.Listener,
    ChatGenericBottomSheetFragment.Listener,
    ChatDynamicFormFragment.FormSheetListener,
    VoiceListeningBottomsheet.VoicetoTextListener,
    MessageFeedbackFragment.ActionListener {

  /**
   * Uses the same tag that onResume adds the fragment under. Returns null until that asynchronous
   * commit has executed, or when something of another type holds the tag, so every caller has to
   * handle null.
   */
  fun getChatMainWindowFragment(): ChatMainWindowFragment? {
    return supportFragmentManager.findFragmentByTag("ChatMainWindowFragment") as? ChatMainWindowFragment
  }

  @JvmField
  var pendingQuickReplyPillId: Int? = null

  companion object {
    /**
     * Permission request code for location. The share screen opens only when exactly one grant
     * result came back and location permission is now held.
     */
    private const val REQUEST_CODE_PERMISSIONS = 1
    /**
     * Activity result code whose RESULT_OK opens the share location screen with the pending pill
     * id.
     */
    private const val REQUEST_CODE = 2
    /**
     * Used in both result paths: as a permission result it starts voice input, and as an activity
     * result it carries recognized speech.
     */
    private const val REQUEST_CODE_VOICE_INPUT = 7
    /**
     * Result code for the share location activity launched by startShareLocation.
     */
    private const val REQUEST_CODE_SHARE_LOCATION = 698 
    /**
     * Lives in the companion object, so it is one value shared by every instance of this activity.
     */
    @JvmField
    var pendingRequestCode = 0
  }

  // Opens the share location screen; missing config values fall back to resource strings.
  fun startShareLocation(initialInputText: String, replyData: ReplyData?, quickReplyPillId: Int?) {
    // Uses the configured button when there is one. Otherwise it builds a button with the default
    // text, keeping any type, size and background ButtonData already sets, or falling back to
    // solid, large and the accent color.
    val button =
        ChatSdkSettings.locationConfig.shareLocationData?.button
            ?: ButtonData().apply {
              // Prefers the held context reference, then the SDK application context. If both are
              // null the text is empty instead of failing.
              val context = ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext
              text = context?.resources?.getString(R.string.chat_sdk_share_location_button_text) ?: ""
              type = type ?: "solid"
              size = size ?: "large"
              bgColor = bgColor ?: ChatUiKit.getAccentColorData()
            }
    val title =
        ChatSdkSettings.locationConfig.shareLocationData?.title
            ?: run {
              val context = ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext
              TextData(context?.resources?.getString(R.string.chat_sdk_share_location_bottomsheet_title) ?: "")
            }
    val placeholderText =
        ChatSdkSettings.locationConfig.shareLocationData?.placeholderText
            ?: run {
              val context = ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext
              TextData(context?.resources?.getString(R.string.chat_sdk_share_location_placeholder_text) ?: "")
            }
    val inputData = ShareLocationFragmentData(button, title, placeholderText)
    // The fragment's session id is sent as the conversation id, and the view model's init data
    // supplies the session id. Both are null when the chat window is not attached.
    val conversationId = getChatMainWindowFragment()?.getSessionId()
    val sessionId = getChatMainWindowFragment()?.viewModel?.initData?.sessionId
    // Started for result under REQUEST_CODE_SHARE_LOCATION. onActivityResult reads the same
    // INITIAL_INPUT_TEXT, REPLY_DATA and QUICK_REPLY_PILL_ID keys from the returned data.
    val intent = Intent(this, ChatSdkShareLocationActivity::class.java)
    intent.putExtra("DATA", inputData)
    intent.putExtra("REPLY_DATA", replyData)
    intent.putExtra("INITIAL_INPUT_TEXT", initialInputText)
    intent.putExtra("EXTRA_CONVERSATION_ID", conversationId)
    intent.putExtra("EXTRA_SESSION_ID", sessionId)
    intent.putExtra("QUICK_REPLY_PILL_ID", quickReplyPillId)
    startActivityForResult(intent, REQUEST_CODE_SHARE_LOCATION)
  }

  /**
   * Sets the endpoint prefix and ticketing mode on ChatCoreApiServiceEndPoints from the launch
   * payload. These are global settings, and they are in place before onResume creates the chat
   * window.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    enableEdgeToEdge()
    super.onCreate(savedInstanceState)
    // The layout supplies fragment_container, the view every fragment in this class is added to.
    setContentView(R.layout.activity_fragment_container)

    val conversationId = intent.getStringExtra("EXTRA_CONVERSATION_ID")
    val payloadApiVars = intent.getSerializableExtra("EXTRA_PAYLOAD_API_VARS")
    // An extra that is not a map becomes null through the safe cast before it is converted.
    val apiPayload = (payloadApiVars as? HashMap<*, *>).convertToStringHashMap()
    val urlPrefix = apiPayload.getUrlPrefixFromPayload()
    ChatCoreApiServiceEndPoints.prefix = urlPrefix
    ChatCoreApiServiceEndPoints.omniTicketingConfig =
        apiPayload.isOmniTicketingFlow()
    // ChatUiKit sets up the snippet kit (which reads the snippets' tap actions, e.g. the participant
    // switch sheet's) only in the omni flow, known only now: run its setup again with the flag in place.
    ChatUiKit.chatUiInitInterface?.let { ChatUiKit.initialize(application, it) }

    // With neither a conversation id nor any payload there is nothing to open, so the activity
    // closes at once through dismissBannerCode with result code 4.
    if ((conversationId.isNullOrEmpty()) && apiPayload.isNullOrEmpty()) {
      dismissBannerCode(4)
    } else {    
      // Calling toString on a missing extra gives the text null instead of throwing.
      val openedSource = (this.intent.getStringExtra("EXTRA_OPENED_SOURCE") as String?).toString()
      val contextMap = apiPayload.toString()
      // Inside run, this is the endpoint prefix, so both events record it as the flow type.
      ChatCoreApiServiceEndPoints.prefix.run {
        ZChatSDKLogger.trackJumboLogs(
            "OPENED_CHAT_SOURCE",
            hashMapOf(
                "var1" to openedSource,
                "flowType" to this,
            ),
        )
        ZChatSDKLogger.trackJumboLogs(
            "OPENED_CHAT_CONTEXT",
            hashMapOf(
                "var1" to contextMap.toString(),
                "flowType" to this,
            ),
        )
      }

      // Image storage access is checked only so the outcome can be logged; nothing here acts on
      // it. Any status other than DENIED is logged as granted, and the status name is logged
      // alongside.
      val permissionStatus = StoragePermissionHelper.checkStoragePermission(
          this,
          null,
          true,
          null,
          StoragePermissionMediaType.IMAGES,
      )

      ZChatSDKLogger.trackJumboLogs(
          eventName = "STORAGE_READ_PERMISSION_GRANTED",
          var1 = (permissionStatus != StoragePermissionStatus.DENIED).toString(),
          var2 = permissionStatus.name,
      )

    }
  }

  /**
   * Adds the chat window only when no attached instance exists under its tag, so returning to the
   * activity does not stack a second chat window. Each launch extra is copied from the intent into
   * fragment arguments under an ARG_ key.
   */
  override fun onResume() {
    super.onResume()

    val existingFragment = getChatMainWindowFragment()

    if (existingFragment == null || !existingFragment.isAdded) {
      val conversationId = intent.getStringExtra("EXTRA_CONVERSATION_ID")
      val conversation =
          intent.getSerializableExtra("EXTRA_CONVERSATION")
              as? ConversationResponse
      val conversationContext =
          intent.getStringExtra("EXTRA_CONVERSATION_CONTEXT")
      val userMqttConfig =
          intent.getSerializableExtra("EXTRA_USER_MQTT_CONFIG")
              as? MqttTopicConfig
      val userMqttAuthData =
          intent.getSerializableExtra("EXTRA_MQTT_AUTH_DATA")
              as? MqttAuthData
      val payloadApiVars =
          intent.getSerializableExtra("EXTRA_PAYLOAD_API_VARS")
      val sendMessageText = intent.getStringExtra("EXTRA_SEND_MESSAGE_TEXT")
      val inputMessageText = intent.getStringExtra("EXTRA_INPUT_MESSAGE_TEXT")

      val newFragment =
          ChatMainWindowFragment().apply {
            arguments =
                Bundle().apply {
                  putString("ARG_CONVERSATION_ID", conversationId)
                  putString("ARG_CONVERSATION_CONTEXT", conversationContext)
                  putSerializable("ARG_CONVERSATION", conversation)
                  putSerializable(
                      "ARG_USER_MQTT_CONFIG",
                      userMqttConfig,
                  )
                  putSerializable(
                      "ARG_MQTT_AUTH_DATA",
                      userMqttAuthData,
                  )
                  putSerializable(
                      "ARG_PAYLOAD_API_VARS",
                      payloadApiVars,
                  )
                  putString(
                      "ARG_SEND_MESSAGE_TEXT",
                      sendMessageText,
                  )
                  putString(
                      "ARG_INPUT_MESSAGE_TEXT",
                      inputMessageText,
                  )
                }
          }
      // The tag must match the one getChatMainWindowFragment searches for. Because commit is
      // asynchronous, lookups made right after this may still return null.
      supportFragmentManager.commit {
        add(
            R.id.fragment_container,
            newFragment,
            "ChatMainWindowFragment",
        )
      }
      
      // Presence true is published only on the path that creates the chat window, not on every
      // resume. onDestroy publishes false.
      ChatCoreResourceUtils.publishMqttPresenceMessageIfConnected(true)
    }
  }

  /**
   * All exit bookkeeping sits inside the try, so an exception in any step skips the steps after it
   * but still lets super.onDestroy run.
   */
  override fun onDestroy() {
    try {
      // Presence false is not published when the screen was opened from the callback source.
      if (this.intent.getStringExtra("EXTRA_OPENED_SOURCE") != "callback") {
        ChatCoreResourceUtils.publishMqttPresenceMessageIfConnected(false)
      }
      // Records when the chat was left, under chat_last_session_timestamp.
      BasePreferencesManager.putLong(
          "chat_last_session_timestamp",
          System.currentTimeMillis(),
      )
      // Tells the SDK init interface, if one is set, whether the issue ended resolved, and passes
      // the last tapped deeplink stored in preferences. The flag is false when the chat window is
      // gone.
      ChatSdk.sdkInitInterface?.onChatExit(
          getChatMainWindowFragment()?.viewModel?.issueStatusType ==
              CreateIssueStatusType.resolved,
          BasePreferencesManager.getString(
              "chat_last_tapped_deeplink",
              null,
          ),
      )
    } catch (ex: Exception) {
    }
    super.onDestroy()
  }


  /**
   * Adds the attachment options over the chat window with a back-stack entry, so back removes it.
   * onBackPressed plays its exit animation first.
   */
  override fun sendReplyWithState(
      initialInputText: String,
      initialReplyData: ReplyData?,
      chatWindowState: ChatWindowState?,
      customChatActionData: CustomReplyBoxContent?,
  ) {
    val fragment =
        AddAttachmentFragment().apply {
          arguments =
              Bundle().apply {
                putString("initial_input_text", initialInputText)
                putSerializable("initial_reply_data", initialReplyData)
                putSerializable("chat_window_state", chatWindowState)
                putSerializable("custom_reply_box_content", customChatActionData)
              }
        }
    supportFragmentManager.commit {
      add(R.id.fragment_container, fragment)
      addToBackStack(null)
    }
  }  

  /**
   * The conversation comes from the launch intent, while the MQTT auth data comes from the current
   * view model's init data. Auth therefore reflects what the view model holds now, not what the
   * screen was launched with.
   */
  override fun resetInputState() {
    val conversationId = getChatMainWindowFragment()?.getSessionId()
    val conversationResponse =
        intent.getSerializableExtra("EXTRA_CONVERSATION") as? ConversationResponse
    val initData = getChatMainWindowFragment()?.viewModel?.initData
    val userMqttAuthData = initData?.mqttAuthData
    val participantInfoFragment =
        ParticipantInfoFragment().apply {
          arguments =
              Bundle().apply {
                putString("ARG_CONVERSATION_ID", conversationId)
                putSerializable("ARG_CONVERSATION", conversationResponse)
                putSerializable(
                    "ARG_MQTT_AUTH_DATA",
                    userMqttAuthData,
                )
              }
        }

    supportFragmentManager.commit {
      add(
          R.id.fragment_container,
          participantInfoFragment,
      )
      addToBackStack(null)
    }
  }

  /**
   * Opens the read receipts screen for the given bubble over the chat window, tagged with the
   * current session id.
   */
  override fun addBubble(item: BaseBubbleData) {
    val conversationId = getChatMainWindowFragment()?.getSessionId()
    supportFragmentManager.commit {
      // The arguments are enter, exit, pop enter and pop exit. The screen slides in from the right
      // when added and out to the right on back; the other two transitions have no animation.
      setCustomAnimations(
          R.anim.enter_from_right,
          0,
          0,
          R.anim.exit_to_right,
      )
      add(
          R.id.fragment_container,
          ReadReceiptsFragment().apply {
            arguments =
                Bundle().apply {
                  putSerializable("base_bubble_data_key", item as? Serializable)
                  putSerializable(
                      "ARG_CONVERSATION_ID",
                      conversationId,
                  )
                }
          },
      )
      addToBackStack(null)
    }
  }

  /**
   * Media picker results are passed straight to the chat window and are dropped when it is not
   * attached.
   */
  override fun onActivityResult2(
      activity: FragmentActivity,
      result: ActivityResult,
  ) {
    getChatMainWindowFragment()?.onMediaPickerResult(activity, result)
  }

  /**
   * Opens the message feedback sheet for a bubble. Feedback config is matched by the bubble
   * owner's sender info id. When nothing matches, or the matched bottom buttons are empty, a
   * single copy-to-clipboard button is used. Example: with entries for ids a and b and a bubble
   * from b, b's icons and buttons are used; for a bubble from c, icons are null and only the copy
   * button shows.
   */
  override fun updateBubbleProgress(item: BaseBubbleData, progress: Float) {
    val conversationId = getChatMainWindowFragment()?.getSessionId()
    val quickActions = listOf(ButtonData().apply {
        text = ChatUiKit.getString(R.string.chat_skd_copy)
        suffixIcon = IconData("e959")
        color = ColorData("black", null)
        clickAction = ActionItemData(
            "copy_to_clipboard",
            CopyToClipboardData(),
        )
    })
    // Entries with a null or empty id never match, even when the owner's id is also empty.
    val feedbackData = ConfigHolder.config?.messageConfig?.feedback?.firstOrNull {
      !it.id.isNullOrEmpty() && it.id == item.owner?.senderInfoId
    }
    val icons = feedbackData?.data?.icons
    val bottomButtons = feedbackData?.data?.bottomButtons?.takeIf { it.isNotEmpty() } ?: quickActions
    val messageFeedbackFragmentInitModel = MessageFeedbackFragment.InitModel(
        item,
        icons,
        bottomButtons,
        progress,
        conversationId,
    )
    val fragment =
        MessageFeedbackFragment().apply {
          val bundle = Bundle()
          bundle.putSerializable(
              "message_feedback_fragment_init_model",
              messageFeedbackFragmentInitModel,
          )
          arguments = bundle
        }

    (this
          .takeIf {
            // The commit is skipped while the activity is finishing or destroyed, so a late
            // progress callback does not add a fragment to a closing screen.
            !it.isFinishing && !it.isDestroyed
          })
        ?.supportFragmentManager
        ?.commit {
          add(
              R.id.fragment_container,
              fragment,
          )
          addToBackStack(null)
        }
  }

  /**
   * Hides the actionable banner, sends the pending interactive child on the last Zia message, then
   * answers the question with the typed text. A null input does nothing.
   */
  override fun submitTextInput(clickActionData: TextInputBottomSheetFragmentData?) {
    if (clickActionData == null) return
    getChatMainWindowFragment()?.apply {
      setActionableBannerVisible(false, true)
      val lastZiaMessage = getLastZiaMessage()
      // The pending ziaInteractiveChildData is cleared after sending so it is not sent twice. When
      // there is no last Zia message it stays in place, and only a log records the chat state.
      if (lastZiaMessage != null) {
        sendInteractiveChild(
            ziaInteractiveChildData,
            lastZiaMessage,
            true,
        )
        ziaInteractiveChildData = null
      } else {
        ZChatSDKLogger.trackJumboLogs(
            "LAST_ZIA_MESSAGE_NOT_FOUND",
            hashMapOf("var1" to issueStatusType.toString()),
        )
      }
      viewModel?.let { vm ->
        val messageExtensionType = lastZiaMessage?.messageExtensionData?.messageExtensionType
        // The when expression has to cover every type of the input data, so a new type needs its
        // own branch here.
        val answer =
            when (val type = clickActionData.type) {
              is TextInputBottomSheetZiaType -> clickActionData.editableText
            }
        // The answer is sent with the default origin and the source from the input data. The last
        // Zia message's extension type goes along, or null when there is no such message.
        vm.answerQuestion(
            null,
            null,
            ChatMessageOrigin.defaultOrigin(),
            answer,
            0L,
            false,
            null,
            clickActionData.editableText,
            messageExtensionType,
        )
      }
    }
  }


  /**
   * Audio submitted from the sheet. A null submission does nothing.
   */
  override fun onSubmit(
            submitData: AudioInputBottomSheetChatSDKFragment.AudioBottomSheetFragmentSubmitData?,
            initialInputText: String,
            replyData: ReplyData?,
            quickReplyPillId: Int?,
        ) {
            if (submitData == null) return
            getChatMainWindowFragment()?.apply {
                setActionableBannerVisible(false, true)
                val inputSnippet = messageInputSnippet
                // The input box is reset only when the active snippet is the chat input and it
                // held text or a reply. sendAudio receives that text and reply, so they leave the
                // box together with the audio.
                if (inputSnippet == chatInputSnippet &&
                                (initialInputText.isNotEmpty() || replyData != null)

                ) {
                    messageInputSnippet?.resetSnippet()
                }
                viewModel?.sendSimpleAudioMessage(submitData, initialInputText, replyData, quickReplyPillId)
            }
  }

  /**
   * Stepper changes are passed unchanged to the chat window, which tracks item counts per
   * question.
   */
  override fun onItemSelectionStepperCountChanged(
        bubbleData: ZiaBaseChatBubbleDataInterface?,
        itemData: Any?,
        viewId: String?,
        questionId: String?,
        parentQuestionId: String?,
        itemCount: Int?,
    ) {
        getChatMainWindowFragment()?.updateItemSelectionCount(
                bubbleData,
                itemData,
                viewId,
                questionId,
                parentQuestionId,
                itemCount
        )
    }

  /**
   * Selection submit from ItemSelectionV2Fragment. When the option list is empty nothing happens
   * at all, not even the banner change.
   */
  override fun onSubmit(submitData: ItemSelectionV2Repo.ItemSelectionV2SubmitData) {
    getChatMainWindowFragment()?.apply {
      val message = submitData.message
      val optionList = submitData.optionList
      if (optionList.isNotEmpty()) {
        setActionableBannerVisible(false, true)

        val lastZiaMessage = getLastZiaMessage()
        if (lastZiaMessage != null) {
          sendInteractiveChild(
              ziaInteractiveChildData,
              lastZiaMessage,
              true,
          )
          ziaInteractiveChildData = null
        }

        viewModel?.let { vm ->
          val parentMessageId = chatWindow.getLastZiaMessageQuestionId() ?: ""
          val messageExtensionType = lastZiaMessage?.messageExtensionData?.messageExtensionType
          vm.sendItemSelectionV2(
              message,
              false,
              ChatMessageOrigin.defaultOrigin(),
              parentMessageId,
              null,
              0L,
              optionList,
              messageExtensionType,
          )
        }
      }
    }
  }

  /**
   * A null action is ignored; otherwise it runs with the NO_PROGRESS origin.
   */
  override fun onActionSelected(actionItemData: ActionItemData?) {
    if (actionItemData == null) return
    getChatMainWindowFragment()?.performActions(listOf(actionItemData), ActionOrigin.NO_PROGRESS)
  }

  /**
   * Only the audio and location icons are handled here; any other icon does nothing in this
   * method.
   */
  override fun onIconSelected(
      icon: AttachmentIcon,
      initialInputText: String,
      replyData: ReplyData?,
  ) {
    when (icon) {
      // Audio opens the sheet with default data and no quick reply pill id.
      AttachmentIcon.AUDIO ->
          AudioInputBottomSheetChatSDKFragment.newInstance(
                  AttachmentConfigHelper.buildAudioBottomSheetFragmentData(),
                  initialInputText,
                  replyData,
                  null,
              )
              .show(supportFragmentManager, "AudioInputBottomSheetFragment")
      // Without location permission the pending pill id is cleared. Otherwise a grant handled
      // under REQUEST_CODE_PERMISSIONS would open sharing with an id left over from an earlier
      // flow.
      AttachmentIcon.LOCATION ->
          if (!PermissionUtils.hasLocationPermission()) {
            pendingQuickReplyPillId = null
            PermissionUtils.showLocationPermissionDialog(this, null)
          } else {
            // With permission held, the last known location is fetched from the fused location
            // provider and handed to a LocationReplySender built from the text and reply, with no
            // pill id.
            LocationUtils.fetchLastLocation(
                this,
                LocationReplySender(this, initialInputText, replyData, null),
                LocationServices.getFusedLocationProviderClient(this),
            )
          }
      else -> {}
    }
  }

  /**
   * Actions chosen in the generic bottom sheet run with the GENERIC_ACTIONABLE origin.
   */
  override fun onActionSelected(clickAction: ChatBaseAction) {
    getChatMainWindowFragment()?.performActions(listOf(clickAction), ActionOrigin.GENERIC_ACTIONABLE)
  }

  override fun onActionSelected(
            actionItemData: Any?,
            baseMessageData: ZiaBaseChatBubbleDataInterface?,
            itemData: Serializable?,
        ) {
            // Logs whether the sheet closed with an action before anything else, so a dismissal
            // without a choice is still recorded.
            ZChatSDKLogger.trackJumboLogs("ACTIONABLE_BOTTOM_SHEET_CLOSED", hashMapOf("isActionPerformed" to (actionItemData != null).toString()))
            if (actionItemData == null) return
            val chatMainWindowFragment = getChatMainWindowFragment()

            if (chatMainWindowFragment != null) {
              // The cast yields null metadata for actions that are not ChatBaseAction.
              ZChatSDKLogger.trackJumboLogs("BOTTOM_SHEET_OPTION_CLICKED", getMetaDataForChatAction(actionItemData as? ChatBaseAction))
                chatMainWindowFragment.setActionableBannerVisible(
                    false,
                    false,
                )

                // Only ActionItemData is acted on; other non-null types are logged and the banner
                // is hidden, but nothing runs. An item selection component goes to
                // handleItemSelection with the parent message, and any other item runs the action
                // with the BOTTOM_SHEET_TYPE_1 origin.
                if (actionItemData is ActionItemData) {
                    if (itemData is ItemSelectionBottomSheetComponentData) {
                        chatMainWindowFragment.onBubbleComponentClick(
                            baseMessageData,
                            itemData,
                        )
                    } else {
                        chatMainWindowFragment.performActions(
                            listOf(actionItemData),
                            ActionOrigin.BOTTOM_SHEET_TYPE_1,
                        )
                    }

                }

            }
  }

  /**
   * An empty url opens nothing. Otherwise a video preview is pushed onto the back stack, with a
   * missing pill id replaced by 0.
   */
  override fun handleInputSubmit(
            url: String,
            conversationId: String?,
            quickReplyPillId: Int?,
        ) {
            val fragmentVideoPreview =
                if (url.isNotEmpty()) {
                    VideoPreviewFragment.newInstance(
                        url,
                        quickReplyPillId ?: 0,
                        conversationId
                    )
                } else {
                    null
                }       
            fragmentVideoPreview?.let {
                supportFragmentManager.commit {
                    add(
                        R.id.fragment_container,
                        it,
                    )
                    addToBackStack(null)
                }
            }
  }

  /**
   * Not cancelable, so back and outside touches cannot dismiss the sheet; it closes only through
   * its own controls.
   */
  override fun showTextInputSheet(inputData: TextInputBottomSheetFragmentData) {
    val fragment =
        TextInputBottomSheetFragment().apply {
          arguments =
              Bundle().apply {
                putSerializable("DATA", inputData)
              }
          isCancelable = false
        }
    fragment.show(supportFragmentManager, "TextInputBottomSheetFragment")
  }


  /**
   * Unlike the submit-data overload, this one opens the audio sheet with the given data and passes
   * the pill id through to it.
   */
  override fun sendAudioInput(
            data: AudioInputBottomSheetChatSDKFragment.AudioBottomSheetFragmentData,
            initialInputText: String,
            replyData: ReplyData?,
            quickReplyPillId: Int?,
        ) {
            val fragment = AudioInputBottomSheetChatSDKFragment.newInstance(data, initialInputText, replyData, quickReplyPillId)
            fragment.show(supportFragmentManager, "AudioInputBottomSheetFragment")
  }

  /**
   * Runs the location flow. When permission is missing it asks for it and remembers the pill id;
   * when permission is held it fetches the last location straight away.
   */
  override fun sendTextReply(
      initialInputText: String,
      replyData: ReplyData?,
      quickReplyPillId: Int?,
  ) {
    if (!PermissionUtils.hasLocationPermission()) {
      // Kept so the permission grant handler can open location sharing with this pill id.
      pendingQuickReplyPillId = quickReplyPillId
      PermissionUtils.showLocationPermissionDialog(this, null)
    } else {
      val locationReceiver = LocationReplySender(this, initialInputText, replyData, quickReplyPillId)
      LocationUtils.fetchLastLocation(
          this,
          locationReceiver,
          LocationServices.getFusedLocationProviderClient(this),
      )
    }
  }

  /**
   * Shows the action input sheet as a non-cancelable dialog. The selected snippet is stored only
   * when it is Serializable; any other value is put as null.
   */
  override fun handleActionInput(
        actionInputData: ActionInputBottomSheetType1Data,
        currentParentBaseMessageData: ZiaBaseChatBubbleDataInterface?,
        selectedSnippetData: Any?
    ) {
        val actionInputBottomSheetFragmentType1 =
            ActionInputBottomSheetType1Fragment().apply {
                arguments =
                    Bundle().apply {
                        putSerializable("DATA", actionInputData)
                        putSerializable("PARENT_MESSAGE_DATA", currentParentBaseMessageData as? Serializable)
                        putSerializable("SELECTED_SNIPPET_DATA", selectedSnippetData as? Serializable)
                    }
            }
        actionInputBottomSheetFragmentType1.isCancelable = false
        actionInputBottomSheetFragmentType1.show(
            supportFragmentManager,
            "ActionInputBottomSheetFragmentType1",
        )
    }

  /**
   * Pushes the item selection screen. Its submit and stepper changes come back through onSubmit
   * and onItemSelectionStepperCountChanged.
   */
  override fun handleItemSelection(
      inputData: ItemSelectionV2ChatAction,
      questionId: String?,
      conversationId: String?,
  ) {
    supportFragmentManager.commit {
      add(
          R.id.fragment_container,
          ItemSelectionV2Fragment().apply {
            arguments =
                Bundle().apply {
                  putSerializable("ARG_INPUT_DATA", inputData)
                  putString("ARG_QUESTION_ID", questionId)
                  putString("ARG_CONVERSATION_ID", conversationId)
                }
          },
      )
      addToBackStack(null)
    }
  }


  /**
   * Pushes the image preview with the picking limits, media rules and caption setting it needs.
   */
  override fun openImagePreview(
            source: ImagePreviewFragment.ImageSource,
            maxImages: Int,
            minImages: Int,
            imageList: ArrayList<String>,
            initialInputText: String,
            initialReplyData: ReplyData?,
            quickReplyPillId: Int?,
            allowedMediaType: ChatMediaChooseType,
            allowedVideoMaxDuration: Long,
            allowedVideoMinDuration: Long,
            captionAllowed: Boolean,
        ) {
            val fragment =
                ImagePreviewFragment().apply {
                    arguments =
                        Bundle().apply {
                            // The source enum is stored by its ordinal, so the reader must map it
                            // back using the same enum order.
                            putInt("image_source", source.ordinal)
                            putInt("max_images", maxImages)
                            putInt("min_images", minImages)
                            putStringArrayList(
                                "initial_image_list",
                                imageList,
                            )
                            putString("initial_text", initialInputText)
                            putSerializable(
                                "initial_reply_data",
                                initialReplyData,
                            )
                            // The typing topic is read from the current view model and is null
                            // when the chat window or its config is missing.
                            putString(
                                "ARG_TYPING_TOPIC",
                                getChatMainWindowFragment()
                                    ?.viewModel
                                    ?.initData
                                    ?.typingMqttConfig
                                    ?.topic,
                            )
                            // The key is written only when there is a pill id, so its absence
                            // marks the missing case.
                            quickReplyPillId?.let {
                                putInt("QUICK_REPLY_PILL_ID", it)
                            }
                            putSerializable(
                                "allowed_media_type",
                                allowedMediaType,
                            )
                            putLong(
                                "allowed_video_max_duration",
                                allowedVideoMaxDuration,
                            )
                            putLong(
                                "allowed_video_min_duration",
                                allowedVideoMinDuration,
                            )
                            putBoolean(
                                "caption_allowed",
                                captionAllowed,
                            )
                        }
                }
            supportFragmentManager.commit {
                add(
                    R.id.fragment_container,
                    fragment,
                )
                addToBackStack(null)
            }
  }

  /**
   * Resets the input box. When a last Zia message exists, it hides the banner and sends that
   * message's pending interactive child. Images go through sendImages when email messages are
   * allowed, the bot is disabled or the ticketing flow is on; otherwise they go through
   * sendImagesToBot. Both receive the last Zia message's internal id, or null.
   */
  override fun sendImages(
        imageList: List<BaseLocalMediaData>,
        imageCaption: String,
        replyData: ReplyData?,
        quickReplyPillId: Int?,
    ) {
        getChatMainWindowFragment()?.messageInputSnippet?.resetSnippet()
        getChatMainWindowFragment()?.apply {
            val lastZiaMessage = getLastZiaMessage()
            lastZiaMessage?.let {
                setActionableBannerVisible(
                    false,
                    true,
                )
                (ziaInteractiveChildData?.action as? ChatBaseAction)
                    ?.let { action -> action.content as? FileUploadActionContent }
                    ?.apply {
                        // Set only when the pending action is a ChatBaseAction with file upload
                        // content. Example: three images set uploadCount to 3; other actions are
                        // sent unchanged.
                        uploadCount = imageList.size
                    }

                sendInteractiveChild(
                    ziaInteractiveChildData,
                    it,
                    true,
                )
                ziaInteractiveChildData = null
            }
            when {
                (ChatSdkSettings.chatWindowConfig?.allowEmailMessage ?: false) ||
                    isBotDisabled ||
                    ChatCoreApiServiceEndPoints.isOmniTicketingFlow() ->
                    viewModel?.let {
                        it.sendWithMedia(
                            imageList,
                            imageCaption,
                            replyData,
                            lastZiaMessage?.internalMessageId,
                            quickReplyPillId,
                        )
                    }
                else ->
                    viewModel?.let {
                        it.sendMediaMessage(
                            imageList,
                            imageCaption,
                            replyData,
                            lastZiaMessage?.internalMessageId,
                            quickReplyPillId,
                        )
                    }
            }
        }
  }

  /**
   * The recognized text is sent as a plain reply, with no reply data, only while the activity is
   * neither finishing nor destroyed.
   */
  override fun onVoiceResults(input: String) {
    val activity =
        this
            .takeIf { !it.isFinishing && !it.isDestroyed }
    if (activity != null) {
        getChatMainWindowFragment()?.sendReplyMessage(input, null)
    }
  }

  /**
   * Shows the generic form sheet as a non-cancelable dialog under its tag.
   */
  override fun showFormSheet(formData: FormBottomSheetData) {
    val fragment =
        ChatGenericBottomSheetFragment().apply {
          arguments =
              Bundle().apply {
                putSerializable("DATA", formData)
              }
          isCancelable = false
        }
    fragment.show(supportFragmentManager, "ChatGenericBottomSheetFragment")
  }

  /**
   * The listener and the speech starter get weak references to this activity, so neither keeps a
   * closed activity from being collected.
   */
  fun startVoiceInput() {
    // The init model uses chat_screen as its source, together with the configured suggestion text
    // if there is one.
    val initModel = VoiceListeningBottomsheet.InitModal("chat_screen",
        ChatSdkSettings.voiceToTextConfig?.suggestionText?.text)
    val voiceListeningBottomSheet = VoiceListeningBottomsheet.newInstance(initModel)
    voiceListeningBottomSheet.setVoicetoTextListener(WeakReference(this))
    startSpeechRecognition(WeakReference(this), voiceListeningBottomSheet, ChatUiKit.getString(R.string.chat_voice_listening))
 }

  /**
   * Puts a ChatFormFragment into the chat window's own sheet container. It first checks that this
   * activity and the fragment's host are both alive and the fragment is added, so nothing is
   * committed to a manager being torn down.
   */
  override fun submitFormSheet(formData: FormBottomSheetData) {
    val activity =
        this
            .takeIf { !it.isFinishing && !it.isDestroyed }
    val fragment = if (activity != null) getChatMainWindowFragment() else null
    if (fragment != null) {
        val hostActivity = fragment.takeIf { it.isAdded }?.activity
        if (hostActivity != null && !hostActivity.isFinishing && !hostActivity.isDestroyed) {
            val chatFormFragment =
                ChatDynamicFormFragment().apply {
                  weakActionsListener = null
                  arguments =
                      Bundle().apply {
                        putSerializable(
                            "DATA",
                            formData,
                        )
                        putBoolean("dismissBottomSheetOnButtonClick", true)
                      }
                }
            // Uses the chat window's child fragment manager with replace, so a second form swaps
            // out the first. The back-stack entry lets back restore the earlier content.
            fragment.childFragmentManager.beginTransaction()
                .replace(R.id.sheet_container, chatFormFragment, "ChatFormFragment")
                .addToBackStack(null)
                .commit()
    
            // After the commit, the form title is written into the controller's header and
            // dragging is wired up. A null controller skips both.
            fragment.chatFormController?.apply {
                formData.title?.let { title ->
                    sheetTitle.setTextDataWithMarkdown(
                        ZTextData.create(36, title, maxLines = 2),
                    )
                }
                dragBottomLayout.setOnTouchListener(dragTouchListener)
            }
        }
    }
  }

  /**
   * A location grant opens sharing only when exactly one result came back and permission now
   * holds. A denial is recorded through markPermissionRequested for fine location. Codes not
   * listed go to the chat window, and super runs in every case.
   */
  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<String>,
      grantResults: IntArray,
  ) {
    when (requestCode) {
      REQUEST_CODE_PERMISSIONS -> {
        if (grantResults.size == 1 && PermissionUtils.hasLocationPermission()) {
          startShareLocation("", null, pendingQuickReplyPillId)
          ZChatSDKLogger.trackJumboLogs(eventName = "LOCATION_PERMISSION_GRANTED", var1 = "ChatSDKMainActivity")
        } else {
          PermissionUtils.markPermissionRequested(this, Manifest.permission.ACCESS_FINE_LOCATION)
          ZChatSDKLogger.trackJumboLogs(eventName = "LOCATION_PERMISSION_DENIED", var1 = "ChatSDKMainActivity")
        }
        // Cleared whether the permission was granted or denied, so the id applies to one request
        // only.
        pendingQuickReplyPillId = null
      }
      REQUEST_CODE_VOICE_INPUT -> {
        // Starts voice input for this code only when the permission was granted.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startVoiceInput()
        }
      }
      else -> {
        getChatMainWindowFragment()?.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
        )
      }
    }

    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  /**
   * When the attachment options are on top, back waits for its exit animation before popping; any
   * other screen pops at once.
   */
  override fun onBackPressed() {
    val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
    when (currentFragment) {
      is AddAttachmentFragment ->
          currentFragment.animateOutThen {
            super.onBackPressed()
          }
      else ->
          super.onBackPressed()
    }
    // Runs right away, even while the attachment animation is still playing.
    hideKeyboard(this)
    ZChatSDKLogger.trackJumboLogs("CHAT_WINDOW_ON_BACK_PRESSED")
  }

  /**
   * Subscribes to the topic before running the actions. Each part is skipped when its input is
   * null or the chat window is absent.
   */
  override fun handlePubSubActions(
      topic: ChatSessionPubSubChannel?,
      actions: List<ActionItemData>?,
  ) {
    getChatMainWindowFragment()?.apply {
      topic?.let {
        viewModel?.switchSession(it)
      }
    }
    getChatMainWindowFragment()?.apply {
      actions?.let {
        performActions(it, ActionOrigin.GENERIC_ACTIONABLE)
      }
    }
  }

  /**
   * The form sheet is hidden only on a confirmed success; null or false leaves it open. Topic
   * subscription and actions run in every case.
   */
  override fun onFormSubmitted(
        topic: ChatSessionPubSubChannel?,
        actions: List<ActionItemData>?,
        isSuccess: Boolean?,
    ) {
        if (isSuccess == true) {
            getChatMainWindowFragment()?.apply {
                chatFormController?.hideSheet(true)
            }
        }
        getChatMainWindowFragment()?.apply {
            topic?.let {
                viewModel?.switchSession(it)
            }
        }
        getChatMainWindowFragment()?.apply {
            actions?.let {
                performActions(it, ActionOrigin.GENERIC_ACTIONABLE)
            }
        }
  }

  /**
   * Applies the measured height to the form layout and expands it, but only while the input sheet
   * is visible; otherwise the measurement is dropped.
   */
  override fun onHeightMeasured(height: Int) {
    val chatMainWindowFragment = getChatMainWindowFragment() ?: return
    val chatFormBottomSheet = chatMainWindowFragment.chatFormController

    if (chatFormBottomSheet != null && chatMainWindowFragment.inputSheetVisible) {
      val layoutParams = chatFormBottomSheet.chatFormLayout.layoutParams
      layoutParams.height = height
      chatFormBottomSheet.chatFormLayout.layoutParams = layoutParams
      chatFormBottomSheet.expand()
    }
  }

  /**
   * Logs a logged-out event, shows the retry toast and closes with result code 1. The toast text
   * is empty when no context is available.
   */
  override fun onRefresh() {
    ZChatSDKLogger.trackJumboLogs("USER_LOGGED_OUT")
    val context = ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext
    showToast(context?.resources?.getString(R.string.chat_sdk_retry_toast) ?: "")
    dismissBannerCode(1)
  }

    /**
     * Single exit path. It clears the client held by MqttClientProvider, returns the code to the
     * caller as the result code with an empty intent, then finishes, which later runs onDestroy.
     */
    override fun dismissBannerCode(code: Int) {
        MqttClientProvider.clearMqttClient()
        setResult(code, Intent())
        finish()
    }

  /**
   * Opens the voice input sheet.
   */
  override fun dismissActiveInput() {
    startVoiceInput()
  }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_SHARE_LOCATION -> {
                when (resultCode) {
                    // Result code 11 carries a location to send, code 1 triggers onRefresh, and
                    // any other code, including a cancel, is logged as closing without sharing.
                    11 -> {
                        val initialInputText =
                            data?.getStringExtra("INITIAL_INPUT_TEXT") ?: ""
                        val bubbleData = data?.getSerializableExtra("REPLY_DATA") as? ReplyData
                        // -1 marks a missing pill id. Example: an extra of 5 gives pill 5, and an
                        // absent extra gives null; a real id of -1 would also become null.
                        val quickReplyPillId = data?.getIntExtra("QUICK_REPLY_PILL_ID", -1) ?: -1
                        val pillId = quickReplyPillId.takeIf { it != -1 }
                        val sendLocationData = data?.getSerializableExtra("DATA") as? SendLocationData
                        sendLocationData?.let { locationData ->
                            getChatMainWindowFragment()?.let { fragment ->
                                val inputSnippet = fragment.messageInputSnippet
                                // The input box is reset only when the location carries text or a
                                // reply, since both are sent together with it.
                                if ((initialInputText.isNotEmpty() || bubbleData != null) && inputSnippet != null) {
                                    inputSnippet.resetSnippet()
                                }
                                fragment.viewModel?.sendLocationMessage(locationData, initialInputText, bubbleData, pillId)
                            }
                        }
                    }
                    1 -> onRefresh()
                    else -> {
                        ZChatSDKLogger.trackJumboLogs("CLOSED_SHARE_LOCATION_WITHOUT_SHARING")
                    }
                }
            }
            REQUEST_CODE_VOICE_INPUT -> {
                // Sends the first recognized phrase as a reply. A missing result list sends an
                // empty string; a cancelled result sends nothing.
                if(data != null && resultCode == RESULT_OK){
                    val results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    getChatMainWindowFragment()?.let { fragment ->
                        val text = results?.getSafely(0) ?: ""
                        fragment.sendReplyMessage(text, null)
                    }
                }
            }
            // A RESULT_OK return opens sharing with the pending pill id; any other result logs a
            // settings denial. The pending id is cleared in both cases.
            REQUEST_CODE -> {
                if(resultCode == RESULT_OK){
                    startShareLocation("", null, pendingQuickReplyPillId)
                }else{
                    ZChatSDKLogger.trackJumboLogs(eventName = "LOCATION_SETTING_DENIED", var1 = "ChatSDKMainActivity")
                }
                pendingQuickReplyPillId = null
            }
        }
    }
}
