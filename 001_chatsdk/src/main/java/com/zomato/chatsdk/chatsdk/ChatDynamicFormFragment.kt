/*
 * Hosts a server-described dynamic form: the form data arrives in the fragment arguments, is
 * handed to a DynamicFormVM and rendered by a ChatDynamicFormView. User interaction flows from the
 * view through DynamicFormInteractionHandler back into onActionReceived and onLocalMediaClicked,
 * while attachment picks, camera, gallery, document and audio results are funnelled through
 * mediaPicker into viewModel.formHelper, keyed by chatId. The view model's LiveData streams drive
 * the UI back: attached files, per-field validation errors, submit request status and collected
 * submit actions. Results leave through the host's FormSheetListener and an optional weakly held
 * ActionsCallback.
 */
package com.zomato.chatsdk.chatsdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.AudioInputBottomSheetChatSDKFragment
import com.zomato.chatsdk.activities.ExpandedImageActivity
import com.zomato.chatsdk.chatcorekit.network.response.AttachmentActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputAttachmentData
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputFieldData
import com.zomato.chatsdk.chatcorekit.network.response.ChatRadioButton5Data
import com.zomato.chatsdk.chatcorekit.network.response.ChatSessionPubSubChannel
import com.zomato.chatsdk.chatcorekit.network.response.DynamicRequestResponse
import com.zomato.chatsdk.chatcorekit.network.response.FormBottomSheetData
import com.zomato.chatsdk.chatcorekit.network.service.TicketCoreApiService
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatuikit.data.BaseLocalMediaData
import com.zomato.chatsdk.chatuikit.data.LocalMediaItemData
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.chatuikit.snippets.ChatDynamicFormView
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.data.RequestAction
import com.zomato.chatsdk.repositories.shared.ChatDynamicFormMediaUploadHelperImpl
import com.zomato.chatsdk.utils.helpers.openUri
import com.zomato.chatsdk.viewmodels.DynamicFormVM
import com.zomato.chatsdk.viewmodels.helpers.LocalMediaFile
import com.zomato.commons.network.retrofit.RetrofitHelper
import com.zomato.lifecycle.observeNullable
import com.zomato.ui.atomiclib.atom.ZButtonWithLoader
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown
import java.lang.ref.WeakReference

class ChatDynamicFormFragment : Fragment(), AudioInputBottomSheetChatSDKFragment.SubmitListener {

    var formView: ChatDynamicFormView? = null
    var viewModel: DynamicFormVM? = null
    var chatId: String? = null

    var bottomButton: ZButtonWithLoader? = null
    var bottomText: ZTextView? = null

    /**
     * Form description read from the "DATA" argument in onCreate; null when the argument is
     * missing or of another type.
     */
    var sheetData: FormBottomSheetData? = null

    var listener: FormSheetListener? = null
    /**
     * Held weakly so this fragment does not keep the callback reachable; it is only notified on a
     * successful submit request.
     */
    var weakActionsListener: WeakReference<ActionsCallback>? = null

    /**
     * True only when the "dismissBottomSheetOnButtonClick" argument is explicitly true; passed
     * through to submitForm.
     */
    var dismissOnButtonClick = false

    interface FormSheetListener {
        fun onHeightMeasured(height: Int)
        fun onFormSubmitted(
            session: ChatSessionPubSubChannel?,
            actions: List<ActionItemData>?,
            formSubmitted: Boolean?
        )
    }

    interface ActionsCallback {
        fun onActionsSelected(
            session: ChatSessionPubSubChannel?,
            actions: List<ActionItemData>?
        )
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context is used as the listener only if it implements FormSheetListener;
        // otherwise listener stays null and all form-result callbacks are skipped.
        listener = context as? FormSheetListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sheetData = arguments?.getSerializable("DATA") as? FormBottomSheetData
        dismissOnButtonClick = arguments?.getBoolean("dismissBottomSheetOnButtonClick") == true

        // The view model is built only while the fragment is added to a live activity; otherwise
        // viewModel stays null and every viewModel?. call below becomes a no-op.
        if (isAdded && activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
            viewModel = ViewModelProvider(
                viewModelStore,
                factory = DynamicFormVM.DynamicFormVMFactory(
                    ChatDynamicFormMediaUploadHelperImpl(
                        RetrofitHelper.createRetrofitService(
                            TicketCoreApiService::class.java,
                            "CHAT"
                        ),
                        RetrofitHelper.createThirdPartyClientService(
                            "CHAT",
                            TicketCoreApiService::class.java
                        )
                    )
                )
            ).get(DynamicFormVM::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = layoutInflater.inflate(R.layout.fragment_chat_form, container, false)

        formView = root.findViewById(R.id.form_view)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The recycler and view model must be wired into the form view before setData and
        // setInteraction below use them.
        formView?.setupRvAndViewModel(this)

        viewModel?.apply {
            formData = sheetData
            // The media upload repository gets the same form list the view renders, so uploads and
            // rendering work over one set of forms.
            mediaUploadRepository.ticketForms = sheetData?.form?.forms
        }

        sheetData?.form?.forms?.let { forms ->
            formView?.setData(ChatTicketViewDataFactory.buildDynamicForm(forms))
        }

        // Bottom text is rendered from the view model's copy of the form data, which was just set
        // from sheetData, with markdown support.
        bottomText = this.view?.findViewById<ZTextView>(R.id.bottom_text)?.also { text ->
            text.setTextDataWithMarkdown(
                ZTextData.create(
                    13,
                    viewModel?.formData?.bottomText
                )
            )
        }

        bottomButton = this.view?.findViewById<ZButtonWithLoader>(R.id.bottomButton)
            ?.also { int ->
                int.setButtonDataWithVisibility(viewModel?.formData?.bottomButton?.button)
            }


        observeViewModel()
        bindBottomButtonClick()

        formView?.setInteraction(DynamicFormInteractionHandler(this))

        // Reports the root view's measuredHeight as it stands at this point in the lifecycle.
        this.view?.let { rv ->
            listener?.onHeightMeasured(rv.measuredHeight)
        }
    }

    /**
     * Each callback returns early (null for getAttachmentData) while chatId or viewModel is unset,
     * so picked files are only recorded against a known chat.
     */
    val mediaPicker = ChatAttachmentHandler(object :
        ChatAttachmentHandler.Interaction {
        override fun onFilesPicked(images: List<String>) {
            val chatId = chatId ?: return
            val viewModel = viewModel ?: return
            viewModel.formHelper.addFiles(chatId, images)
        }

        override fun onCancelled() {
            val chatId = chatId ?: return
            val viewModel = viewModel ?: return
            viewModel.formHelper.onInputTouched(chatId)
        }

        override fun getAttachmentData(): ChatInputAttachmentData? {
            val chatId = chatId ?: return null
            val viewModel = viewModel ?: return null
            return viewModel.formHelper.getAttachmentData(chatId)
        }
    })


    /**
     * Launchers are registered as property initializers because the Activity Result API requires
     * registration before the fragment is created; registering later in the lifecycle throws.
     */
    val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        mediaPicker.onCameraResult(it)
    }

    val galleryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        mediaPicker.onGalleryResult(it)
    }

    val documentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Document results need the activity, so they are dropped if the fragment is no longer
        // attached.
        activity?.let { activity -> mediaPicker.onFilesSelected(activity, it) }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Permission results are forwarded to the picker, along with the camera launcher so it can
        // continue to the camera, only while the activity is alive; super is always called
        // afterwards.
        takeIf { isAdded }?.activity?.let { activity ->
            if (!activity.isFinishing && !activity.isDestroyed) {
                mediaPicker.attachmentLauncher.onMediaPermissionResult(
                    activity,
                    cameraLauncher,
                    requestCode,
                    grantResults
                )
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    override fun onSubmit(
        submitData: AudioInputBottomSheetChatSDKFragment.AudioBottomSheetFragmentSubmitData?,
        initialInputText: String,
        replyData: ReplyData?,
        theme: Int?
    ) {
        // A recorded audio clip is attached as a single file to the current chat's form, the same
        // path picked files take.
        submitData ?: return
        val chatId = chatId ?: return
        val viewModel = viewModel ?: return
        viewModel.formHelper.addFiles(chatId, listOf(submitData.mediaUri))
    }


    /**
     * Observes the view model's live data.
     */
    private fun observeViewModel() {
        viewModel?.formHelper?.filesByInput
            ?.observeNullable(viewLifecycleOwner, ::updateAttachedFiles)
        viewModel?.formHelper?.refreshedInputId
            ?.observeNullable(viewLifecycleOwner) { onInputFieldChanged(it!!) }
        viewModel?.requestActionLiveData
            ?.observeNullable(viewLifecycleOwner, ::handleRequestAction)
        viewModel?.actionLiveData
            ?.observeNullable(viewLifecycleOwner, ::collectSubmitActions)
    }

    private fun updateAttachedFiles(formInputAndAttachmentPair: Pair<String, List<LocalMediaFile>>) {
        val mediaItems = context?.let { context ->
            ChatMediaUtils.buildMediaItems(context, formInputAndAttachmentPair.second, -1, null).filterIsInstance<BaseLocalMediaData>()
        }
        formView?.changeAttachedFiles(
            formInputAndAttachmentPair.first,
            mediaItems ?: arrayListOf()
        )
    }

    fun onInputFieldChanged(inputId: String) {
        val viewModel = viewModel ?: return

        val field = viewModel.formHelper.findInputField(inputId) ?: return
        // Untouched fields never show errors, so a fresh form is not covered in messages before
        // the user interacts.
        if (field.touched != true) return

        val data = field.content as? ChatInputFieldData

        // An error applies only to a non-optional field whose content reports itself invalid;
        // optional fields never get an error here.
        val isMandatoryFieldShouldHaveValue = data?.isValid() == false && field.isOptional == false
        // The default message is the field's mandatoryErrorText, or else the chat_field_mandatory
        // string from the held context or the SDK application context, and an empty string if
        // neither exists.
        var errorText: TextData? = field.mandatoryErrorText ?: TextData(
            (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())?.resources
                ?.getString(R.string.chat_field_mandatory) ?: ""
        )

        if (isMandatoryFieldShouldHaveValue) {
            // Empty invalid input, or a field without its own errorText, keeps the mandatory
            // message; a filled but invalid value with an errorText shows that text instead.
            // Example: a required field with errorText "Bad format" shows "Bad format" when it
            // holds a value and the mandatory message when cleared.
            if (data?.isEmpty() == true || field.errorText == null) {
                // Show default error
            } else {
                errorText = field.errorText
            }
        } else {
            // Hide Error
            errorText = null
        }
        // A null errorText hides any error shown for this field id.
        field.id?.let { formView?.setErrorText(it, errorText) }
    }

    private fun handleRequestAction(action: RequestAction?) {
        // Only the request status decides the UI; null actions or responses fall into the empty
        // else branch and change nothing.
        when (action?.actionResponse?.status) {
            ChatCoreApiStatus.LOADING -> {
                bottomButton?.showLoader(true)
            }
            ChatCoreApiStatus.SUCCESS -> {
                bottomButton?.showLoader(false)
                // A successful request passes the response's session and actions to both the host
                // listener, with formSubmitted false, and the weak callback; a null or missing
                // response yields null session and actions.
                listener?.onFormSubmitted(
                    (action.actionResponse?.data as DynamicRequestResponse?)?.session,
                    (action.actionResponse?.data as DynamicRequestResponse?)?.actions,
                    false
                )
                weakActionsListener?.get()?.onActionsSelected(
                    (action.actionResponse?.data as DynamicRequestResponse?)?.session,
                    (action.actionResponse?.data as DynamicRequestResponse?)?.actions
                )
            }
            // Both error statuses stop the loader and show a generic toast, leaving the form as it
            // is for another attempt.
            ChatCoreApiStatus.ERROR, ChatCoreApiStatus.LOGOUT_USER_ERROR -> {
                bottomButton?.showLoader(false)
                showToast(
                    (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())?.resources?.getString(
                        R.string.oops_something_went_wrong
                    ) ?: ""
                )
            }
            else -> {

            }
        }
    }

    private fun collectSubmitActions(action: ChatBaseAction?) {
        // Each form contributes the submit actions of its first default-selected radio input.
        val actionsList = mutableListOf<ChatBaseAction>()
        // Forms without input fields are skipped, and each form contributes at most one action
        // list, taken from its first radio input that is default-selected and has non-empty
        // submitActions. Example: form A with radios [not selected, selected with actions x,y] and
        // form B with no such radio give [x, y].
        viewModel?.apply {
            actionsList.addAll(
                formHelper.repo.getTicketForms().orEmpty()
                    .mapNotNull { form -> form.inputFields }
                    .flatMap { inputFields ->
                        inputFields.firstNotNullOfOrNull { input ->
                            val data = input.content as? ChatRadioButton5Data
                            val actions = data?.submitActions

                            if (data?.isDefaultSelected == true && !actions.isNullOrEmpty()) {
                                actions
                            } else {
                                null
                            }
                        }.orEmpty()
                    }
            )
        }

        // The emitted action is always appended last, so in the example the listener receives [x,
        // y, action] with formSubmitted true and no session.
        actionsList.add(action!!)
        listener?.onFormSubmitted(
            null,
            actionsList,
            true
        )
    }

    /**
     * Submits the form when the bottom button is clicked.
     */
    private fun bindBottomButtonClick() {
        bottomButton?.setOnClickListener {
            viewModel?.apply {
                // Submits the view model's current form data; progress and result come back
                // through requestActionLiveData and actionLiveData.
                submitForm(formData, dismissOnButtonClick)
            }
        }
    }

    /**
     * Entry point for actions coming from the form view; only attachment actions are acted on,
     * others are just logged.
     */
    fun onActionReceived(action: ChatBaseAction?) {
        ZChatSDKLogger.trackJumboLogs("PERFORM_ACTIONS_RECEIVED", null, action?.type)
        try {
            val content = action?.content
            if (content is AttachmentActionContent) {
                // Returns when the fragment is detached, since the picker needs a live activity
                // and the child fragment manager.
                val activity = takeIf { isAdded }?.activity ?: return
                if (!activity.isFinishing && !activity.isDestroyed) {
                    mediaPicker.onAttachmentClicked(
                        activity,
                        content,
                        galleryLauncher,
                        documentLauncher,
                        cameraLauncher,
                        childFragmentManager
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception from the attachment flow is logged rather than propagated to the
            // caller.
            ZChatSDKLogger.logAndPrintException(e)
        }
    }

    fun onLocalMediaClicked(localMediaItemData: BaseLocalMediaData) {
        // Image and video branches do nothing unless the item is a LocalMediaItemData, because
        // they read its uri and duration.
        val localImageData = localMediaItemData as? LocalMediaItemData
        when (localMediaItemData.mediaType) {
            LocalMediaType.IMAGE -> {
                localImageData?.let { imageData ->
                    (takeIf { isAdded }?.activity ?: return).also { activity ->
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            val intent =
                                Intent(activity, ExpandedImageActivity::class.java)
                            // The full-screen viewer receives the local uri under "image_path".
                            intent.putExtra("image_path", imageData.uri)
                            activity.startActivity(intent)
                        }
                    }
                }
            }

            LocalMediaType.VIDEO -> {
                localImageData?.let { videoData ->
                    val fragment: Fragment = VideoPreviewFragment().apply {
                        arguments =
                            Bundle().apply {
                                putString(
                                    "video_uri_extra_key",
                                    videoData.uri
                                )
                                putString("cache_key_extra_key", null)
                                // The duration is narrowed to Int for the bundle.
                                putInt("duration_extra_key", videoData.duration.toInt())
                            }
                    }
                    val transaction: FragmentTransaction =
                        childFragmentManager.beginTransaction()
                    transaction.add(R.id.fragment_container, fragment)
                    // Added to the back stack so Back pops the preview and returns to the form.
                    transaction.addToBackStack(null)
                    transaction.commit()
                }
            }
            else -> activity?.openUri(Uri.parse(localMediaItemData.uri))
        }
    }

    companion object {
        var instanceCounter = 0
    }
}
