/*
 * Hosts a form screen for raising a support ticket. onCreate reads the API variables from the
 * launching intent, sets the shared endpoint configuration, builds the view model over a ticket
 * repository and then starts its initial flow. The view model's live data drive the screen: the
 * loaded form binds the header, banner, footer buttons and dynamic fields, while attachment,
 * upload-progress and raise-ticket results update the form and one reusable submit dialog. Field
 * interactions go back through the view model's form helper. activeInputId remembers which field a
 * later attachment, action or audio clip belongs to. Observers and listeners are wired before
 * startInitialFlow runs.
 */
package com.zomato.chatsdk.activities

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.AttachmentActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputAttachmentData
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputDateRangePickerData
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputFieldData
import com.zomato.chatsdk.chatcorekit.network.response.NewTicketFormApiData
import com.zomato.chatsdk.chatcorekit.network.response.RaiseTicketResponse
import com.zomato.chatsdk.chatcorekit.network.response.SubmitPopupConfig
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.network.service.TicketCoreApiService
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.convertToStringHashMap
import com.zomato.chatsdk.chatcorekit.utils.dataClassToString
import com.zomato.chatsdk.chatcorekit.utils.isOmniTicketingFlow
import com.zomato.chatsdk.chatsdk.ChatAttachmentHandler
import com.zomato.chatsdk.chatsdk.ChatBaseActivity
import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatsdk.ChatSDKDialogFragment
import com.zomato.chatsdk.chatsdk.ChatSDKUtils
import com.zomato.chatsdk.chatsdk.ChatTicketViewDataFactory
import com.zomato.chatsdk.chatsdk.ChatActionDispatcher
import com.zomato.chatsdk.chatsdk.ContextHolder
import com.zomato.chatsdk.chatsdk.DynamicFormInteractionHandler
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.RetryButtonInteraction
import com.zomato.chatsdk.chatsdk.VideoPreviewFragment
import com.zomato.chatsdk.chatuikit.data.BaseLocalMediaData
import com.zomato.chatsdk.chatuikit.data.ChatSDKDialogViewData
import com.zomato.chatsdk.chatuikit.data.ExpandableBannerViewData
import com.zomato.chatsdk.chatuikit.data.LocalMediaItemData
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.helpers.hideKeyboard
import com.zomato.chatsdk.chatuikit.molecules.data.FileUploadProgressViewData
import com.zomato.chatsdk.chatuikit.snippets.ChatDynamicFormView
import com.zomato.chatsdk.chatuikit.snippets.ExpandableBanner
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.TicketRepository
import com.zomato.chatsdk.utils.helpers.openUri
import com.zomato.chatsdk.utils.helpers.showTimePicker
import com.zomato.chatsdk.viewmodels.NewTicketActivityVM
import com.zomato.chatsdk.viewmodels.helpers.LocalMediaFile
import com.zomato.chatsdk.viewmodels.helpers.MediaUploadProgressData
import com.zomato.commons.network.retrofit.RetrofitHelper
import com.zomato.lifecycle.observeNullable
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.radiobutton.type5.ZRadioButton5Data
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.setPaddingInInt

/**
 * Implements SubmitListener so the audio bottom sheet can hand recorded audio back through
 * onSubmit, which attaches it to the active field.
 */
class NewTicketActivity : ChatBaseActivity(), AudioInputBottomSheetChatSDKFragment.SubmitListener {

    /**
     * View references are assigned in onCreate. viewModel stays null when the activity is already
     * finishing at that point, so every use of it goes through a safe call.
     */
    private var expandableBanner: ExpandableBanner? = null
    private var footerLeftButton: ZButton? = null
    private var footerRightButton: ZButton? = null
    private var formView: ChatDynamicFormView? = null
    private var rootLayout: LinearLayout? = null
    private var fragmentContainer: FrameLayout? = null
    private var viewModel: NewTicketActivityVM? = null

    /**
     * Each flag holds the last visibility passed to trackHeaderVisibility for its section. It is
     * given as the previous state on the next call and then overwritten with the new one.
     */
    private var expandableBannerVisible = false
    private var leftButtonVisible = false
    private var rightButtonVisible = false
    private var formsVisible = false
    /**
     * Id of the field whose action was last handled. Attachment callbacks and onSubmit write into
     * this field and do nothing while it is null.
     */
    private var activeInputId: String? = null
    /**
     * Taken from the loaded form. While it or any of its parts is null, the upload and
     * raise-ticket popups fall back to built-in defaults.
     */
    private var submitPopupConfig: SubmitPopupConfig? = null

    /**
     * Bridges camera, gallery and document picker results into the form helper, always keyed by
     * activeInputId.
     */
    private val attachmentHandler =
        ChatAttachmentHandler(object : ChatAttachmentHandler.Interaction {
            // A cancelled pick resets the active field's input.
            override fun onCancelled() {
                activeInputId?.let { fieldId ->
                    viewModel?.formHelper?.onInputTouched(fieldId)
                }
            }

            // Returns the active field's current attachments, or null when no field is active.
            override fun getAttachmentData(): ChatInputAttachmentData? {
                return activeInputId?.let { fieldId ->
                    viewModel?.formHelper?.getAttachmentData(fieldId)
                }
            }

            // Picked file paths are handed to setAttachments for the active field.
            override fun onFilesPicked(images: List<String>) {
                activeInputId?.let { fieldId ->
                    viewModel?.formHelper?.addFiles(fieldId, images)
                }
            }
        })

    /**
     * The launchers are created as property initializers, so registration happens during
     * construction, before the activity is started, as the Activity Result API requires. Each one
     * forwards the raw result to the attachment handler.
     */
    private val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        attachmentHandler.onCameraResult(result)
    }

    private val galleryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        attachmentHandler.onGalleryResult(result)
    }

    /**
     * Document results also need the activity, so this is passed along with the result.
     */
    private val documentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        attachmentHandler.onFilesSelected(this, result)
    }

    /**
     * Wires the retry view, the footer buttons and the form callbacks. It also starts the screen
     * in the no-content state, so only the retry view shows until the view model's observers
     * reveal sections.
     */
    private fun setupListeners() {
        noContentView?.setInteraction(RetryButtonInteraction(this))
        showNoContentView()
        footerLeftButton?.setOnClickListener(::onLeftButtonClicked)
        footerRightButton?.setOnClickListener(::onRightButtonClicked2)
        // Sets up the form's list and view model with this activity as owner.
        formView?.setupRvAndViewModel(this)
        formView?.setInteraction(object : ChatDynamicFormView.ChatDynamicFormViewInteraction {
            override fun onInputTextChange(inputId: String, text: String) {
                viewModel?.formHelper?.setTextInputValue(inputId, text)
            }

            // When focus leaves an open text input, that input is reset through the form helper.
            override fun openInputTextFocusRemoved(inputId: String) {
                viewModel?.formHelper?.onInputTouched(inputId)
            }

            override fun handleAction(inputId: String, data: Any?) {
                // The field is recorded before dispatching because picker and audio results arrive
                // later, through the launchers or onSubmit, and need to know which field to
                // update.
                activeInputId = inputId
                // Data that is not a ChatBaseAction becomes null. performChatAction still logs it
                // and routes it to the dispatcher branch.
                val actionData = data as? ChatBaseAction
                performChatAction(actionData)
            }

            override fun removeSelectedFile(inputId: String, fileId: String) {
                viewModel?.formHelper?.removeFile(inputId, fileId)
            }

            override fun onMediaSelected(baseLocalMediaData: BaseLocalMediaData) {
                openLocalMedia(baseLocalMediaData)
            }

            override fun openDateRangePicker(inputId: String) {
                // A missing field, or content of another type, yields null picker data, which is
                // passed to showTimePicker as is.
                val formField = viewModel?.formHelper?.findInputField(inputId)
                val chatInputDateRangePickerData = formField?.content as? ChatInputDateRangePickerData
                // After a range is chosen, the date button is rebuilt from the picker data and the
                // field's error state is re-evaluated.
                supportFragmentManager.showTimePicker(formField, chatInputDateRangePickerData) {
                    formView?.changeDateInput(
                        inputId,
                        ChatTicketViewDataFactory.buildDateRangeButton(chatInputDateRangePickerData)
                    )
                    showFieldError(inputId)
                }
            }

            override fun updateSelectedRadio5ButtonData(data: ZRadioButton5Data?) {
                DynamicFormInteractionHandler.selectRadio5(viewModel?.formHelper, formView, data)
            }

            // A failed file is retried by its file id within the given field.
            override fun onFileRetryButtonClicked(inputId: String, baseLocalMediaData: BaseLocalMediaData) {
                viewModel?.formHelper?.retryUpload(inputId, baseLocalMediaData.fileId)
            }
        })
    }

    /**
     * The header is allowed only after loaded has emitted true. Before that, or on false, this
     * returns false.
     */
    override fun shouldShowHeader(): Boolean = viewModel?.loaded?.value == true

    /**
     * Besides the base no-content handling, the banner, both footer buttons and the form are
     * hidden. Later observer callbacks turn them back on.
     */
    override fun showNoContentView() {
        super.showNoContentView()
        expandableBanner?.visibility = View.GONE
        footerLeftButton?.visibility = View.GONE
        footerRightButton?.visibility = View.GONE
        formView?.visibility = View.GONE
    }

    /**
     * Restarts the view model's initial flow without the intent's API variables or bundle.
     */
    override fun setupLayout() {
        viewModel?.startInitialFlow(
            payloadInput = null,
            payloadBundle = null
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge drawing means system bar insets are applied by hand in setupWindowInsets.
        enableEdgeToEdge()
        setContentView(R.layout.activity_new_ticket)

        // These assign the base class's view fields as well as this class's own.
        appBarLayout = findViewById(R.id.appBarLayout)
        toolbar = findViewById(R.id.appbar_layout_tool_bar)
        noContentView = findViewById(R.id.retry_layout)
        expandableBanner = findViewById(R.id.top_expandable_banner)
        footerLeftButton = findViewById(R.id.footer_left_button)
        footerRightButton = findViewById(R.id.footer_right_bottom)
        formView = findViewById(R.id.form_view)
        rootLayout = findViewById(R.id.root_view)
        fragmentContainer = findViewById(R.id.fragment_container)

        setFitSystemWindowsForViews(arrayListOf(toolbar), true)
        setupWindowInsets()

        // The extra is read as a raw Serializable. Each use casts it to HashMap<*, *> and converts
        // it to a string map.
        val apiDataVars = intent.getSerializableExtra("EXTRA_PAYLOAD_API_VARS")
        // These are writes to a shared object, so the prefix and the omni-ticketing flag stay in
        // place for every later user of ChatCoreApiServiceEndPoints, not just this screen.
        ChatCoreApiServiceEndPoints.prefix = "ticketing"
        ChatCoreApiServiceEndPoints.omniTicketingConfig =
            (apiDataVars as? HashMap<*, *>).convertToStringHashMap().isOmniTicketingFlow()

        // With no API variables, the screen returns result code 4 and finishes. finish() does not
        // end onCreate, so the guard below skips building the view model. The observer, listener
        // and flow calls that follow then do nothing through their safe calls.
        if ((apiDataVars as? HashMap<*, *>).convertToStringHashMap().isEmpty()) {
            setResult(4, Intent())
            finish()
        } else {
            // Logs the raw variables together with the source passed through
            // createNewTicketIntent.
            ZChatSDKLogger.trackJumboLogs(
                "OPENED_NEW_TICKET_SOURCE",
                extraTagMap = null,
                "$apiDataVars",
                intent.getStringExtra("EXTRA_OPENED_SOURCE")
            )
        }

        if (!isFinishing && !isDestroyed) {
            // Two services are built against the same "CHAT" key, a regular service and a
            // third-party client service, and both go into the repository.
            val ticketingService = RetrofitHelper.createRetrofitService(
                TicketCoreApiService::class.java,
                "CHAT"
            )
            val ticketingThirdPartyClientService = RetrofitHelper.createThirdPartyClientService(
                "CHAT",
                TicketCoreApiService::class.java
            )

            // Scoping to viewModelStore keeps one instance across configuration changes. The
            // factory is used only when no instance exists yet.
            viewModel = ViewModelProvider(
                viewModelStore,
                NewTicketActivityVM.NewTicketActivityVMFactory(
                    TicketRepository(
                        ticketingService = ticketingService,
                        ticketingThirdPartyClientService = ticketingThirdPartyClientService
                    )
                )
            )[NewTicketActivityVM::class.java]
        }

        observeViewModel()
        setupListeners()

        viewModel?.startInitialFlow(
            payloadInput = apiDataVars,
            payloadBundle = intent.getBundleExtra("EXTRA_PAYLOAD_BUNDLE")
        )
    }

    override fun onStart() {
        super.onStart()

        // The layout listener runs only between onStart and onStop, so focus clearing happens only
        // while the screen is visible and the listener is not left registered after stop.
        rootLayout?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onStop() {
        super.onStop()
        rootLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Permission results go to the attachment launcher, which gets cameraLauncher so it can open
     * the camera when a grant arrives. super is called whether or not the activity is finishing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (!isFinishing && !isDestroyed) {
            attachmentHandler.attachmentLauncher.onMediaPermissionResult(
                activity = this,
                cameraLauncher = cameraLauncher,
                requestCode = requestCode,
                grantResults = grantResults
            )
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The text and reply arguments are ignored. Both audio data and an active field are required,
     * and the audio URI is stored as a single-item attachment list.
     */
    override fun onSubmit(
        audioData: AudioInputBottomSheetChatSDKFragment.AudioBottomSheetFragmentSubmitData?,
        initialInputText: String,
        replyData: ReplyData?,
        replyType: Int?
    ) {
        audioData ?: return
        val fieldId = activeInputId ?: return
        viewModel?.formHelper?.addFiles(fieldId, listOf(audioData.mediaUri))
    }

    /**
     * The same screen name is sent as "screen_name" in the visibility tracking extras below.
     */
    override fun getScreenName(): String {
        return "new_ticket_screen"
    }

    /**
     * Runs on every global layout pass, which is how the keyboard closing is detected. Property
     * initialization happens at construction, so this is non-null by the time onStart uses it.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        clearFocusIfKeyboardHidden()
    }

    /**
     * Insets are received on parent_layout and applied as padding to the inner views.
     */
    private fun setupWindowInsets() {
        val parentLayout = findViewById<FrameLayout>(R.id.parent_layout)
        handleInsets(parentLayout) {
            applySystemBarInsets(it)
        }
    }

    /**
     * The root layout and the fragment container get the same top and bottom system bar padding,
     * so both the form and a video preview added to the container sit between the bars.
     */
    private fun applySystemBarInsets(windowInsets: WindowInsetsCompat) {
        val insetsSystemBars = getInsetsSystemBars(windowInsets)

        rootLayout.setPaddingInInt(
            top = insetsSystemBars.top,
            bottom = insetsSystemBars.bottom
        )

        fragmentContainer.setPaddingInInt(
            top = insetsSystemBars.top,
            bottom = insetsSystemBars.bottom
        )
    }

    private fun observeViewModel() {
        // The error-code and logout observers expect a non-null value, as do field-error emissions
        // below.
        viewModel?.errorCode?.observeNullable(this) { code ->
            onResultCodeChanged(code!!)
        }
        viewModel?.loaded?.observeNullable(this) { loaded ->
            onSubmitStateChanged(loaded)
        }
        viewModel?.logoutEvent?.observeNullable(this) { logout ->
            finishWithResultCode(logout!!)
        }
        viewModel?.newTicketForm?.observeNullable(this) { fields ->
            onFormDataLoaded(fields)
        }
        // Attachment, upload and raise-ticket observers each accept null and return early or do
        // nothing on it.
        viewModel?.formHelper?.filesByInput?.observeNullable(this) { v -> onAttachmentsChanged(v) }
        viewModel?.uploadProgress?.observeNullable(this) { v -> onUploadProgressChanged(v) }
        viewModel?.raiseTicketResult?.observeNullable(this) { v -> onRaiseTicketResponse(v) }
        viewModel?.formHelper?.refreshedInputId?.observeNullable(this) { v ->
            showFieldError(v!!)
        }
    }

    /**
     * Error codes are handled entirely by ChatErrorStateHelper with this activity as host.
     */
    private fun onResultCodeChanged(code: Int) {
        ChatNoContentViewHost.ChatErrorStateHelper.handleResponseError(this, code)
    }

    /**
     * Runs for every loaded emission, and the emitted value is not read. It hides the loader and
     * retry view, then re-applies each section's stored visibility, so sections bound by
     * onFormDataLoaded reappear after the no-content state.
     */
    private fun onSubmitStateChanged(loaded: Boolean?) {
        setLoaderVisible(false)

        noContentView?.visibility = View.GONE
        setHeaderVisible(headerVisible)
        updateExpandableBannerVisibility(expandableBannerVisible)
        trackHeaderVisibility(
            leftButtonVisible,
            leftButtonVisible,
            footerLeftButton,
            "NEW_TICKET_FOOTER_LEFT_BUTTON_VISIBLE",
            "NEW_TICKET_FOOTER_LEFT_BUTTON_GONE",
            null
        )
        leftButtonVisible = leftButtonVisible
        trackHeaderVisibility(
            rightButtonVisible,
            rightButtonVisible,
            footerRightButton,
            "NEW_TICKET_FOOTER_RIGHT_BUTTON_VISIBLE",
            "NEW_TICKET_FOOTER_RIGHT_BUTTON_GONE",
            null
        )
        rightButtonVisible = rightButtonVisible
        updateFormsVisibility(formsVisible)
    }

    /**
     * Each section is bound and shown when both the form and that section are present, and hidden
     * otherwise. A null response therefore hides everything and clears submitPopupConfig.
     */
    private fun onFormDataLoaded(formResponse: NewTicketFormApiData?) {
        val form = formResponse?.form

        // Stored so later upload and submit popups use the server's popup settings.
        submitPopupConfig = form?.submitPopupConfig

        val headerData = form?.headerData
        if (form == null || headerData == null) {
            setHeaderVisible(false)
        } else {
            bindHeader(headerData)
            setHeaderVisible(true)
        }

        val expandableBannerData = form?.topExpandableBanner
        if (form == null || expandableBannerData == null) {
            updateExpandableBannerVisibility(false)
        } else {
            expandableBanner?.setData(
                ExpandableBannerViewData(
                    headerTitle = expandableBannerData.headerData?.title,
                    headerSubtitle = expandableBannerData.headerData?.subtitle,
                    isExpanded = expandableBannerData.isExpandable,
                    expandedContent = expandableBannerData.body,
                    bgColor = expandableBannerData.bgColor,
                    borderColor = expandableBannerData.borderColor,
                    heightRatio = expandableBannerData.heightRatio
                )
            )
            updateExpandableBannerVisibility(true)
        }

        val footerLeftButtonData = form?.footer?.leftButton
        if (form == null || footerLeftButtonData == null) {
            trackHeaderVisibility(
                false,
                leftButtonVisible,
                footerLeftButton,
                "NEW_TICKET_FOOTER_LEFT_BUTTON_VISIBLE",
                "NEW_TICKET_FOOTER_LEFT_BUTTON_GONE",
                null
            )
            leftButtonVisible = false
        } else {
            // Missing type and size are filled in on the response object itself through apply:
            // "outline" and "large" here, "solid" and "large" for the right button.
            footerLeftButton?.setButtonData(
                footerLeftButtonData.apply {
                    type = type ?: "outline"
                    size = size ?: "large"
                }
            )
            // The new visibility is passed together with the previous flag, and the flag is then
            // updated to match.
            trackHeaderVisibility(
                true,
                leftButtonVisible,
                footerLeftButton,
                "NEW_TICKET_FOOTER_LEFT_BUTTON_VISIBLE",
                "NEW_TICKET_FOOTER_LEFT_BUTTON_GONE",
                null
            )
            leftButtonVisible = true
        }

        val footerRightButtonData = form?.footer?.rightButton
        if (form == null || footerRightButtonData == null) {
            trackHeaderVisibility(
                false,
                rightButtonVisible,
                footerRightButton,
                "NEW_TICKET_FOOTER_RIGHT_BUTTON_VISIBLE",
                "NEW_TICKET_FOOTER_RIGHT_BUTTON_GONE",
                null
            )
            rightButtonVisible = false
        } else {
            footerRightButton?.setButtonData(
                footerRightButtonData.apply {
                    type = type ?: "solid"
                    size = size ?: "large"
                }
            )
            trackHeaderVisibility(
                true,
                rightButtonVisible,
                footerRightButton,
                "NEW_TICKET_FOOTER_RIGHT_BUTTON_VISIBLE",
                "NEW_TICKET_FOOTER_RIGHT_BUTTON_GONE",
                null
            )
            rightButtonVisible = true
        }

        // Only a null field list hides the form. An empty list is still built and shown.
        val fields = form?.forms
        if (fields == null) {
            updateFormsVisibility(false)
        } else {
            formView?.setData(ChatTicketViewDataFactory.buildDynamicForm(fields))
            updateFormsVisibility(true)
        }
    }

    /**
     * The left footer button behaves like back, including hiding the keyboard in onBackPressed.
     */
    private fun onLeftButtonClicked(view: View) {
        ZChatSDKLogger.trackJumboLogs("TICKET_PAGE_LEFT_BUTTON_CLICKED")
        onBackPressed()
    }

    /**
     * The right footer button hides the keyboard and calls onFormResumed. The popup's retry button
     * makes the same call.
     */
    private fun onRightButtonClicked2(view: View) {
        ZChatSDKLogger.trackJumboLogs("TICKET_PAGE_RIGHT_BUTTON_CLICKED")

        hideKeyboard(this)
        viewModel?.onFormResumed()
    }

    /**
     * The pair's first value is the field id and its second is the raw media list, which is turned
     * into display items with -1 and null as the extra arguments.
     */
    private fun onAttachmentsChanged(pair: Pair<String, List<LocalMediaFile>>?) {
        pair ?: return

        formView?.changeAttachedFiles(
            pair.first,
            ChatMediaUtils.buildMediaItems(this, pair.second, -1, null).filterIsInstance<BaseLocalMediaData>()
        )
    }

    /**
     * Resolves a string resource from the held context, falling back to the SDK's application context,
     * and returns an empty string when neither is available.
     */
    private fun getResourceString(stringRes: Int): String {
        val context = ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext()
        return context?.resources?.getString(stringRes) ?: ""
    }

    /**
     * An error selects the upload-error popup config, otherwise the progress config. Every piece
     * falls back to a default when the config or that piece is missing. Example: 2 of 5 uploaded,
     * no error, no config gives a green icon and indicator, a grey track, a title formatted with 2
     * and 5, "please wait", a cancel button and no positive button. With an error the colors turn
     * red, the title reads failed and a retry button is added.
     */
    private fun onUploadProgressChanged(data: MediaUploadProgressData?) {
        data ?: return

        val uploaded = data.uploadedCount
        val total = data.totalCount
        val hasError = data.hasError

        val popupConfig = when {
            hasError -> submitPopupConfig?.uploadErrorPopupConfig
            else -> submitPopupConfig?.uploadProgressPopupConfig
        }

        // The popup is shown through showSubmitPopup, so an already open submit dialog is updated
        // in place instead of a second one being stacked.
        showSubmitPopup(
            ChatSDKDialogViewData(
                fileUploadProgressViewData = FileUploadProgressViewData(
                    progress = uploaded,
                    maxProgress = total,
                    icon = popupConfig?.icon
                        ?: IconData(code = "E9BA").apply {
                            color = if (hasError) {
                                ColorData(color = "red", shade = "600")
                            } else {
                                ColorData(color = "green", shade = "500")
                            }
                            bgColor = if (hasError) {
                                ColorData(color = "red", shade = "100")
                            } else {
                                ColorData(color = "green", shade = "100")
                            }
                        },
                    trackColorData = popupConfig?.trackColor ?: if (hasError) {
                        ColorData(color = "red", shade = "100")
                    } else {
                        ColorData(color = "grey", shade = "300")
                    },
                    indicatorColorData = popupConfig?.indicatorColor ?: if (hasError) {
                        ColorData(color = "red", shade = "600")
                    } else {
                        ColorData(color = "green", shade = "500")
                    },
                    title = popupConfig?.title
                        ?: if (hasError) {
                            TextData(text = getResourceString(R.string.chat_uploading_failed))
                        } else {
                            TextData(text = ChatSDKUtils.getFormattedString(R.string.chat_uploaded_files, uploaded, total))
                        },
                    subtitle = popupConfig?.subTitle ?: if (hasError) {
                        TextData(text = getResourceString(R.string.chat_please_try_again))
                    } else {
                        TextData(text = getResourceString(R.string.chat_please_wait))
                    },
                ),
                neutralAction = popupConfig?.neutralButton ?: ButtonData().apply {
                    text = getResourceString(R.string.chat_cancel)
                    type = "text"
                    size = "large"
                    color = ColorData(color = "green", shade = "500")
                },
                positiveAction =
                    if (hasError) popupConfig?.positiveButton ?: ButtonData().apply {
                        text = getResourceString(R.string.chat_sdk_retry_small)
                        type = "solid"
                        size = "large"
                        bgColor = ColorData(color = "green", shade = "500")
                    } else null,
                isBlocking = false
            )
        )
    }

    /**
     * A null response or status does nothing. LOADING and ERROR reuse the same submit popup with
     * factory-built data.
     */
    private fun onRaiseTicketResponse(response: ChatCoreBaseResponse<*>?) {
        when (response?.status) {
            null -> {}

            ChatCoreApiStatus.LOADING -> {
                showSubmitPopup(ChatTicketViewDataFactory.buildRaiseTicketPopup(true, submitPopupConfig))
            }

            // Success finishes the screen only when the response carries a conversation id. If the
            // client hook does not return true, including when no init interface is set, the chat
            // screen is opened for that conversation with the ticketing flow type first.
            ChatCoreApiStatus.SUCCESS -> {
                ZChatSDKLogger.trackJumboLogs("TICKET_RAISED_SUCCESSFULLY")
                val res = response.data as RaiseTicketResponse?
                val conversationId = res?.conversationId
                if (res != null && conversationId != null) {
                    if ((ChatSdk.sdkInitInterface?.handleRaisedTicketThroughClient(this, conversationId)) != true) {
                        startActivity(
                            with(ChatSdk) {
                                createChatSDKIntent(
                                    conversationID = conversationId,
                                    payloadVars = hashMapOf("flowType" to "ticketing"),
                                    openChatSource = "raise_ticket"
                                )
                            }
                        )
                    }

                    finish()
                }
            }

            ChatCoreApiStatus.ERROR -> {
                showSubmitPopup(ChatTicketViewDataFactory.buildRaiseTicketPopup(false, submitPopupConfig))
            }

            // A logged-out user ends the screen with result code 1.
            ChatCoreApiStatus.LOGOUT_USER_ERROR -> {
                setResult(1, Intent())
                finish()
            }

            else -> {}
        }
    }

    /**
     * Treats a visible-frame gap of under 15% of the root view's height as "keyboard hidden" and
     * then clears focus from the focused EditText. Example: a root height of 2000 with a frame
     * bottom of 1900 gives 100, which is below 300, so focus is cleared. A bottom of 1200 gives
     * 800, so focus is kept.
     */
    private fun clearFocusIfKeyboardHidden() {
        val r = Rect()
        rootLayout?.getWindowVisibleDisplayFrame(r)

        val screenHeight: Int? = rootLayout?.rootView?.height
        val keypadHeight = screenHeight?.minus(r.bottom)

        if (screenHeight != null && keypadHeight != null) {
            if (keypadHeight < screenHeight * 0.15) {
                val curInputText = currentFocus as? EditText
                curInputText?.clearFocus()
            }
        }
    }

    /**
     * The keyboard is hidden before the back press is logged and passed to the base class.
     */
    override fun onBackPressed() {
        hideKeyboard(this@NewTicketActivity)
        ZChatSDKLogger.trackJumboLogs("NEW_TICKET_ON_BACK_PRESSED")
        super.onBackPressed()
    }

    /**
     * The logout event's value becomes the activity result code.
     */
    private fun finishWithResultCode(intentResultCode: Int) {
        setResult(intentResultCode, Intent())
        finish()
    }


    companion object {
        /**
         * Uses the same extra keys that onCreate reads. A HashMap is Serializable, which is why
         * onCreate reads it with getSerializableExtra.
         */
        fun Context.createNewTicketIntent(
            payloadVars: HashMap<String, String>? = null,
            openedSource: String? = null,
            payloadBundle: Bundle? = null
        ): Intent {
            val intent = Intent(this, NewTicketActivity::class.java)
            intent.putExtra("EXTRA_PAYLOAD_API_VARS", payloadVars)
            intent.putExtra("EXTRA_OPENED_SOURCE", openedSource)
            intent.putExtra("EXTRA_PAYLOAD_BUNDLE", payloadBundle)
            return intent
        }
    }

    /**
     * Reading content is guarded separately, so a throwing getter is logged and nothing is
     * dispatched. Attachment content goes to the attachment handler with all three launchers.
     * Anything else, including a null action, goes to ChatActionDispatcher, but only while the
     * activity is alive.
     */
    private fun performChatAction(action: ChatBaseAction?) {
        ZChatSDKLogger.trackJumboLogs(
            event = "PERFORM_ACTIONS_RECEIVED",
            type = action?.type
        )

        val content: Any?
        try {
            content = action?.content
        } catch (e: Exception) {
            ZChatSDKLogger.logAndPrintException(e)
            return
        }

        try {
            when (content) {
                is AttachmentActionContent -> {
                    attachmentHandler.onAttachmentClicked(
                        activity = this,
                        content = content,
                        selectMediaLauncher = galleryLauncher,
                        filePickerLauncher = documentLauncher,
                        cameraLauncher = cameraLauncher,
                        fragmentManager = supportFragmentManager
                    )
                }

                else -> {
                    if (!isFinishing && !isDestroyed) {
                        ChatActionDispatcher.handleAction(
                            context = this@NewTicketActivity,
                            actionItemData = action
                        )
                    }
                }
            }
        } catch (e: Exception) {
            ZChatSDKLogger.logAndPrintException(e)
        }
    }

    /**
     * Audio items do nothing here. Images and videos must be LocalMediaItemData or are ignored.
     * Any other type is opened by URI.
     */
    private fun openLocalMedia(data: BaseLocalMediaData) {
        val type = data.mediaType
        when (type) {
            LocalMediaType.AUDIO -> {

            }

            LocalMediaType.IMAGE -> {
                val imageData = data as? LocalMediaItemData ?: return
                if (isFinishing || isDestroyed) return
                // The image opens full screen, with its URI passed under "image_path".
                startActivity(
                    Intent(this, ExpandedImageActivity::class.java).apply {
                        putExtra("image_path", imageData.uri)
                    }
                )
            }

            LocalMediaType.VIDEO -> {
                val videoData = data as? LocalMediaItemData ?: return
                // The video preview is added to fragment_container on the back stack, so pressing
                // back removes it before leaving the screen. Its duration is truncated to an Int.
                supportFragmentManager.beginTransaction()
                    .add(
                        com.zomato.chatsdk.R.id.fragment_container,
                        VideoPreviewFragment.newInstance(videoData.uri, videoData.duration.toInt(), null)
                    )
                    .addToBackStack(null)
                    .commit()
            }

            else -> openUri(Uri.parse(data.uri))
        }
    }

    /**
     * Errors appear only after a field has been touched, and only for ChatInputFieldData that is
     * invalid and explicitly non-optional; a null isOptional counts as optional. The backend
     * errorText replaces the mandatory text only when the input is non-empty. Otherwise the
     * field's mandatoryErrorText or the built-in string is used. Example: a touched, required,
     * empty field shows the mandatory text. Once it becomes valid, null is sent and the error is
     * cleared.
     */
    fun showFieldError(fieldId: String) {
        val viewModel = viewModel ?: return
        val formField = viewModel.formHelper.findInputField(fieldId) ?: return

        if (formField.touched != true) return

        val showError = when (val content = formField.content) {
            is ChatInputFieldData -> !content.isValid() && formField.isOptional == false
            else -> false
        }

        var errorText: TextData? =
            formField.mandatoryErrorText ?: TextData(text = getResourceString(R.string.chat_field_mandatory))

        if (showError) {
            when (val content = formField.content) {
                is ChatInputFieldData -> {
                    val showBackendText = !content.isEmpty() && formField.errorText != null
                    if (showBackendText) {
                        errorText = formField.errorText ?: errorText
                    }
                }

                else -> Unit
            }
        } else {
            errorText = null
        }

        // The error is set under the field's own id, not the fieldId argument, and nothing is set
        // when that id is null.
        formField.id?.let {
            formView?.setErrorText(it, errorText)
        }
    }

    /**
     * viewModel.ready marks that a submit dialog is up. While it is true and that dialog is still
     * found by tag, new data is pushed into it and rebound.
     * Otherwise a new dialog is created and the flag is set.
     */
    fun showSubmitPopup(dialogViewData: ChatSDKDialogViewData) {
        val dialog =
            supportFragmentManager.findFragmentByTag("ChatSDKDialogFragment") as? ChatSDKDialogFragment
        if (viewModel?.ready == true && dialog != null && !dialog.isRemoving) {
            // just update data
            dialog.apply {
                this.dialogData = dialogViewData
                bindViewData()
            }
        } else {
            // create a new one
            viewModel?.ready = true
            ZChatSDKLogger.trackJumboLogs("TICKET_PAGE_SUBMIT_POPUP_SHOWN")
            ChatSDKDialogFragment().apply {
                this.dialogData = dialogViewData
                this.listener = object : ChatSDKDialogFragment.ChatDialogListener {
                    // Positive clicks retry by calling onFormResumed and leave the dialog open, so
                    // the next progress update rebinds the same fragment.
                    override fun onPositiveClick(dialog: ChatSDKDialogFragment) {
                        ZChatSDKLogger.trackJumboLogs("TICKET_PAGE_POPUP_RETRY_BUTTON_CLICKED")
                        this@NewTicketActivity.viewModel?.onFormResumed()
                    }

                    override fun onNeutralClick(dialog: ChatSDKDialogFragment) {
                        // The flag is cleared before dismissing, so the next popup builds a fresh
                        // dialog.
                        this@NewTicketActivity.viewModel?.ready = false
                        ZChatSDKLogger.trackJumboLogs("TICKET_PAGE_POPUP_CANCEL_BUTTON_CLICKED")
                        dialog.dismiss()
                    }
                }
            }.show(supportFragmentManager, "ChatSDKDialogFragment")
        }
    }

    /**
     * A null show counts as hidden. The form's tracking data is added to the extras only when it
     * becomes visible.
     */
    private fun updateFormsVisibility(show: Boolean?) {
        val visible = show == true
        val extras =
            hashMapOf("screen_name" to "new_ticket_screen").apply {
                if (visible) {
                    put("var1", "${formView?.getTrackingData()?.dataClassToString()}")
                }
            }
        trackHeaderVisibility(
            visible,
            formsVisible,
            formView,
            "NEW_TICKET_FORMS_VISIBLE",
            "NEW_TICKET_FORMS_GONE",
            extras
        )
        formsVisible = visible
    }

    /**
     * Banner tracking metadata is merged into the extras only when the banner is visible, on top
     * of the screen name.
     */
    private fun updateExpandableBannerVisibility(show: Boolean?) {
        val visible = show == true

        val extras = hashMapOf("screen_name" to "new_ticket_screen")
        if (visible) {
            expandableBanner?.trackingMetaData?.let {
                extras.putAll(it)
            }
        }
        trackHeaderVisibility(
            visible,
            expandableBannerVisible,
            expandableBanner,
            "EXPANDABLE_BANNER_VISIBLE",
            "EXPANDABLE_BANNER_GONE",
            extras
        )
        expandableBannerVisible = visible
    }

}
