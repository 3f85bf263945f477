/*
 * Lets the user pick a spot on a map and send it into a chat conversation, then returns the
 * server's response to the calling screen. onCreate reads the conversation, reply and display data
 * from the launching intent. It also wires a view model to the location API and starts loading a
 * map that stays hidden. Each start checks location permission and asks for a last known location;
 * the first location that reaches onLocationUpdate centres the camera, reveals the map, pin and
 * bottom sheet, and clears initialLocationPending. Tapping send passes the camera's centre to the
 * view model, whose LiveData drives handleShareResponse until a success or logout result finishes
 * the activity.
 */
package com.zomato.chatsdk.activities

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.BounceInterpolator
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.location.LocationManagerCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreLocationApiService
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.BaseChatActivity
import com.zomato.chatsdk.chatsdk.ChatOrderMapFragment
import com.zomato.chatsdk.chatsdk.ContextHolder
import com.zomato.chatsdk.chatsdk.LocationUtils
import com.zomato.chatsdk.chatsdk.NoContentViewDataFactory
import com.zomato.chatsdk.chatsdk.ShareLocationCallback
import com.zomato.chatsdk.chatsdk.ShareLocationCallback2
import com.zomato.chatsdk.chatsdk.ShareLocationPermissionCallback
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.helpers.getAtopColorFilter
import com.zomato.chatsdk.chatuikit.helpers.hideKeyboard
import com.zomato.chatsdk.chatuikit.helpers.setCircularBackgroundFromColorRes
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.LocationImageRepository
import com.zomato.chatsdk.repositories.data.ShareLocationFragmentData
import com.zomato.chatsdk.utils.PermissionUtils
import com.zomato.chatsdk.viewmodels.ShareLocationVM
import com.zomato.commons.network.retrofit.RetrofitHelper
import com.zomato.lifecycle.observeNullable
import com.zomato.sushilib.utils.theme.ResourceThemeResolver
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.utils.ColorTokenResolver
import com.zomato.ui.atomiclib.utils.activity
import com.zomato.ui.atomiclib.utils.clipTopView
import com.zomato.ui.atomiclib.utils.dpToPXFloat
import com.zomato.ui.atomiclib.utils.dpToPx
import com.zomato.ui.atomiclib.utils.getColorFromDataWithTransparency
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setPaddingInInt
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setTextData
import java.io.Serializable

/**
 * All view references are lateinit and bound in onCreate, so every other method assumes onCreate
 * has already run.
 */
class ChatSdkShareLocationActivity : BaseChatActivity() {
    lateinit var progressBar: ProgressBar
    lateinit var mapview: View
    lateinit var pinMapPin: ZRoundedImageView
    lateinit var myLocation: ZIconFontTextView
    lateinit var bottomSheetTitle: ZTextView
    lateinit var bottomSheetEditText: EditText
    lateinit var sendLocationButton: ZButton
    lateinit var shareLocationProgressBar: ProgressBar
    lateinit var sendLocationButtonContainer: LinearLayout
    lateinit var noContentView: ChatSDKNoContentView
    lateinit var backArrow: ZIconFontTextView
    @JvmField var parentLayout: ConstraintLayout? = null
    @JvmField var map: GoogleMap? = null
    /**
     * Stays true until the first location has been placed on the map. It is the flag passed to
     * fetches from onStart and from a granted permission, and it makes onLocationUpdate choose
     * between the intro animation with reveal and a plain camera move.
     */
    @JvmField var initialLocationPending = true
    /**
     * Display data from the DATA extra; null when the extra is missing or of another type, in
     * which case every use falls back to built-in strings, colours and button defaults.
     */
    @JvmField var fragmentData: ShareLocationFragmentData? = null
    @JvmField var initialInputText = ""
    @JvmField var replyData: ReplyData? = null
    @JvmField var viewModel: ShareLocationVM? = null
    @JvmField var conversationId: String? = null
    @JvmField var locationCallback: ShareLocationCallback2? = null
    @JvmField var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Used as the initial-location flag only for the fetch made after the request code 2 result
     * comes back OK.
     */
    @JvmField var locationRetryPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.share_location_activity)
        progressBar = findViewById(R.id.progressBar)
        mapview = findViewById(R.id.mapview)
        pinMapPin = findViewById(R.id.pinMapPin)
        myLocation = findViewById(R.id.my_location)
        bottomSheetTitle = findViewById(R.id.bottom_sheet_title)
        bottomSheetEditText = findViewById(R.id.bottom_sheet_edittext)
        sendLocationButton = findViewById(R.id.send_location_button)
        shareLocationProgressBar = findViewById(R.id.share_location_progress_bar)
        sendLocationButtonContainer = findViewById(R.id.send_location_button_container)
        noContentView = findViewById(R.id.noContentView)
        backArrow = findViewById(R.id.back_arrow)
        parentLayout = findViewById(R.id.parent_layout)
        setFitSystemWindowsForViews(arrayListOf(mapview), true)

        // Handle window insets
        handleInsets(parentLayout) { applyInsets(it) }

        // Extras are read before the view model is built because its factory needs conversationId.
        conversationId = intent.getStringExtra("EXTRA_CONVERSATION_ID")
        // The safe cast yields null rather than throwing when the extra holds some other type.
        fragmentData = intent.getSerializableExtra("DATA") as? ShareLocationFragmentData
        replyData = intent.getSerializableExtra("REPLY_DATA") as? ReplyData
        // Keeps the empty default when the extra is absent; the text is placed in the edit box by
        // setupBottomSheet and sent back on success.
        initialInputText =
            intent.getStringExtra("INITIAL_INPUT_TEXT") ?: initialInputText

        sendLocationButtonContainer.setBackgroundColor(
            getResolvedColorToken(
                ColorToken.COLOR_BACKGROUND_PRIMARY,
            ),
        )
        // The client and callback must exist before onStart: fetchLastLocation returns without
        // doing anything when the client is null, and onStop unregisters this callback.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationCallback = ShareLocationCallback2(this)
        // The repository wraps a Retrofit service for the location API and is handed to the view
        // model factory.
        val locationImageRepository = LocationImageRepository(
            RetrofitHelper.createRetrofitService(
                ChatCoreLocationApiService::class.java,
                "CHAT",
            ),
        )
        // The factory supplies conversationId and the repository. On a configuration change the
        // provider returns the existing view model, so a request already in progress is not
        // restarted.
        viewModel = ViewModelProvider(
            this,
            ShareLocationVM.ShareLocationVMFactory(conversationId, locationImageRepository),
        )[ShareLocationVM::class.java]
        // Observation starts before any send is possible, so every status the view model posts
        // reaches handleShareResponse.
        observeViewModel()
        setupBackArrow()
        // The retry-exceeded content is filled in up front. Once this view is visible, onStart and
        // onLocationUpdate skip all location work.
        noContentView.setData(NoContentViewDataFactory.getRetryExceededNoContentData())
        // Set the progress bar color
        val cyclingProgress = progressBar.indeterminateDrawable
        // Tints the indeterminate spinner with the accent colour; nothing is tinted if the
        // drawable is null.
        cyclingProgress?.colorFilter =
            getAtopColorFilter(ChatUiKit.getAccentColor(activity()))
        // The map is set up last, after the view model and views are ready, because its callback
        // reads the views.
        setupMap()
    }

    /**
     * Recomputed on every inset change. The bottom container uses the keyboard inset when it is
     * non-zero and otherwise the system bar inset, plus base spacing. For example, a 48px bar with
     * 16px spacing gives 64px, and an 800px keyboard gives 816px.
     */
    private fun applyInsets(insets: WindowInsetsCompat) {
        val safeInsets = getInsetsSystemBars(insets)
        val imeInsets = getInsetsIme(insets)

        // apply inset to back arrow to avoid clashing with status bar
        backArrow.setPaddingInInt(top = safeInsets.top)

        // pad bottom sheet button and edittext container
        // if keyboard is visible, imeInsets will be non-zero
        sendLocationButtonContainer.setPaddingInInt(
            bottom = (if (imeInsets.bottom > 0) imeInsets.bottom else safeInsets.bottom) + resources.getDimensionPixelOffset(
                R.dimen.sushi_spacing_base,
            ),
        )
        // The full-screen no-content view is padded top and bottom so its content clears the
        // system bars.
        noContentView.setPaddingInInt(top = safeInsets.top, bottom = safeInsets.bottom)
        progressBar.setPaddingInInt(top = safeInsets.top, bottom = safeInsets.bottom)
    }

    /**
     * Runs on every start, including a return from settings or from the background. Location work
     * is skipped while the no-content view is showing.
     */
    override fun onStart() {
        super.onStart()
        if (noContentView.visibility != View.VISIBLE) {
            if (!PermissionUtils.hasLocationPermission()) {
                // Without permission, a dialog is shown with a callback bound to this activity,
                // and no location is fetched here.
                PermissionUtils.showLocationPermissionDialog(this, ShareLocationPermissionCallback(this))
            } else {
                // After the first fix this passes false, so a return to the screen only moves the
                // camera and does not replay the intro.
                fetchLastLocation(initialLocationPending)
            }
        }
    }

    /**
     * Unregisters the location callback from the fused client whenever the screen stops. Either
     * reference being null skips the call.
     */
    override fun onStop() {
        super.onStop()
        if (locationCallback != null) {
            if (fusedLocationClient != null) fusedLocationClient!!.removeLocationUpdates(
                locationCallback!!,
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // Only request code 1 is handled here; other codes go straight to the base class. A grant
        // needs exactly one result entry and a passing permission check.
        if (requestCode == 1) {
            if (grantResults.size == 1 && PermissionUtils.hasLocationPermission()) {
                fetchLastLocation(initialLocationPending)
                ZChatSDKLogger.trackJumboLogs(
                    "LOCATION_PERMISSION_GRANTED",
                    tag = "ChatSdkShareLocationActivity",
                )
            } else {
                // Any other outcome, including the empty result array Android sends when a request
                // is interrupted, records fine location as requested, logs a denial and closes the
                // screen.
                PermissionUtils.markPermissionRequested(this, Manifest.permission.ACCESS_FINE_LOCATION)
                ZChatSDKLogger.trackJumboLogs(
                    "LOCATION_PERMISSION_DENIED",
                    tag = "ChatSdkShareLocationActivity",
                )
                finish()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Only request code 2 is handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            2 -> {
                // On OK a fresh location is fetched. Any other result is only logged, and the
                // screen stays open with its progress bar.
                if (resultCode == RESULT_OK) {
                    fetchLastLocation(locationRetryPending)
                } else {
                    ZChatSDKLogger.trackJumboLogs(
                        "LOCATION_SETTING_DENIED",
                        tag = "ChatSdkShareLocationActivity",
                    )
                }
            }
            else -> {} // Ignore
        }
    }

    /**
     * The boolean is carried into the callback object; onLocationUpdate itself branches on the
     * initialLocationPending field, not on this argument.
     */
    private fun fetchLastLocation(isInitialLocation: Boolean) {
        val client = fusedLocationClient ?: return
        LocationUtils.fetchLastLocation(this, ShareLocationCallback(isInitialLocation, this), client)
    }

    fun observeViewModel() {
        viewModel?.locationLiveData?.observeNullable(this) { handleShareResponse(it) }
    }

    fun setupMap() {
        // If the fragment is not a ChatOrderMapFragment, loadMap is never called and map stays
        // null. The first location update then finishes the activity with a retry toast.
        val supportMapFragment = supportFragmentManager.findFragmentById(R.id.mapview)
        val chatOrderMapFragment = supportMapFragment as? ChatOrderMapFragment
        // INVISIBLE rather than GONE keeps the fragment's layout space while the map loads. It
        // becomes visible on the first location fix.
        mapview.visibility = View.INVISIBLE
        chatOrderMapFragment?.loadMap(OnMapReadyCallback { onMapReady(it) })
        myLocation.setCircularBackgroundFromColorRes(R.color.sushi_white)
        myLocation.setOnClickListener(this::onMyLocationClicked)
    }

    fun setupBackArrow() {
        backArrow.setOnClickListener(this::onBackClicked)
        // Resolve the icon text from the held context, falling back to the application context
        val context = ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext()
        val iconText = context?.resources?.getString(R.string.icon_font_back) ?: ""
        backArrow.setIconData(
            ZIconData.Companion.create(
                backupFont = iconText,
                colorRes = R.color.sushi_black,
            ),
        )
    }

    /**
     * Every status first restores the button data and hides the button spinner, so a LOADING state
     * never carries over into the next status.
     */
    private fun handleShareResponse(response: ChatCoreBaseResponse<*>) {
        sendLocationButton.setButtonData(fragmentData?.shareLocationButton)
        shareLocationProgressBar.visibility = View.GONE
        when (response.status) {
            ChatCoreApiStatus.LOADING -> {
                // Clears the label so the spinner shown in the container is not drawn over text.
                sendLocationButton.text = ""
                shareLocationProgressBar.visibility = View.VISIBLE
            }
            // Returns result code 11 with the response data, the current text from the edit box,
            // the reply data and the quick reply pill id (-1 when the launching intent had none),
            // then closes.
            ChatCoreApiStatus.SUCCESS -> {
                val intent = Intent()
                intent.putExtra("DATA", response.data as Serializable?)
                intent.putExtra("INITIAL_INPUT_TEXT", bottomSheetEditText.text.toString())
                intent.putExtra("REPLY_DATA", replyData)
                val id = this.intent.getIntExtra("QUICK_REPLY_PILL_ID", -1)
                intent.putExtra("QUICK_REPLY_PILL_ID", id)
                setResult(11, intent)
                finish()
            }
            ChatCoreApiStatus.ERROR -> {
                // An error leaves the screen open with the button restored, so the user can tap
                // send again.
                showToast(ChatUiKit.getString(R.string.chat_sdk_retry_toast))
            }
            // A logout error returns result code 1 with no data.
            ChatCoreApiStatus.LOGOUT_USER_ERROR -> {
                setResult(1)
                finish()
            }

            else -> {}
        }
    }

    /**
     * Called once, from the intro branch of onLocationUpdate, so the sheet appears together with
     * the revealed map.
     */
    fun setupBottomSheet() {
        bottomSheetTitle.setTextData(
            ZTextData.Companion.create(
                15,
                fragmentData?.bottomTitle,
                colorAttr = R.attr.color_text_primary,
                defaultTextColor = R.color.sushi_grey_800,
            ),
        )

        // Text size comes from the pixel dimension for text type 14. It falls back to 15dp
        // converted to pixels only if resources is null.
        bottomSheetEditText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources?.getDimensionPixelOffset(ZTextView.resolveZTextType(14))?.toFloat() ?: 15f.dpToPXFloat(),
        )
        // Hint text and hint colour each fall back independently when fragmentData or its
        // placeholder part is missing.
        bottomSheetEditText.hint = fragmentData?.placeholderText?.text
            ?: ChatUiKit.getString(R.string.chat_sdk_share_location_placeholder_text)
        bottomSheetEditText.setHintTextColor(
            getColorFromDataWithTransparency(fragmentData?.placeholderText?.color)
                ?: ColorTokenResolver.getResolvedColorToken(this, ColorToken.COLOR_TEXT_DEFAULT),
        )
        bottomSheetEditText.setTextColor(ColorTokenResolver.getResolvedColorToken(this, ColorToken.COLOR_TEXT_DEFAULT))
        bottomSheetEditText.setRoundedRectangleBackgroundDrawableWithStroke(
            ColorTokenResolver.getResolvedColorToken(this, ColorToken.COLOR_SURFACE_PRIMARY),
            AtomicUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_mini),
            ResourceThemeResolver.getColor(this, R.color.sushi_grey_400),
            AtomicUiKit.getDimensionPixelOffset(R.dimen.border_stroke_width),
        )
        bottomSheetEditText.setText(initialInputText)
        sendLocationButton.setOnClickListener(this::onSendLocationButtonClick)
        // apply changes the shared shareLocationButton object in place. Its filled-in defaults
        // (solid, large, accent background) therefore persist when handleShareResponse sets the
        // same object again. If fragmentData is null, null button data is passed.
        sendLocationButton.setButtonData(
            fragmentData?.shareLocationButton?.apply {
                type = type ?: "solid"
                size = size ?: "large"
                bgColor = bgColor ?: ChatUiKit.getAccentColorData()
            },
        )
        sendLocationButtonContainer.clipTopView(ChatUiKit.getDimension(R.dimen.sushi_corner_radius))
        sendLocationButtonContainer.visibility = View.VISIBLE
    }

    /**
     * Stores the map for later camera moves and sends. It turns off zoom, tilt, compass, toolbar
     * and indoor controls, so the user can only pan the map under the fixed pin.
     */
    private fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        googleMap.uiSettings.isZoomGesturesEnabled = false
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        googleMap.uiSettings.isCompassEnabled = false
        googleMap.uiSettings.isIndoorLevelPickerEnabled = false
        googleMap.uiSettings.isMapToolbarEnabled = false
        googleMap.uiSettings.isTiltGesturesEnabled = false
        googleMap.isIndoorEnabled = false
        googleMap.isTrafficEnabled = false
        googleMap.setPadding(
            0,
            0,
            0,
            dpToPx(ChatUiKit.getDimension(R.dimen.sushi_spacing_nano)),
        )
        // The zoom range 10 to 22 bounds the camera, including the levels 16 and 17 set in
        // onLocationUpdate.
        googleMap.setMaxZoomPreference(22f)
        googleMap.setMinZoomPreference(10f)

        googleMap.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                this,
                R.raw.one_support_map_home,
            ),
        )
        // The blue location layer is enabled only when permission is held and device location is
        // switched on. If the manager cannot be obtained, the setting is left unchanged.
        val locationManager = getSystemService(LOCATION_SERVICE) as? LocationManager
        if (locationManager != null) {
            googleMap.isMyLocationEnabled =
                PermissionUtils.hasLocationPermission() && LocationManagerCompat.isLocationEnabled(locationManager)
        }
    }

    /**
     * Asks for a new last location, passing true as the initial-location flag to the callback.
     * Once the intro has run, onLocationUpdate only animates the camera to the result.
     */
    private fun onMyLocationClicked(view: View?) {
        ZChatSDKLogger.trackJumboLogs(
            "LOCATION_MY_LOCATION_CLICKED",
        )
        fetchLastLocation(true)
    }

    /**
     * The sent coordinates are the camera target, which is the map centre, not the device
     * location. A null at any step sends nothing and logs which part was null.
     */
    private fun onSendLocationButtonClick(view: View?) {
        val location = map?.cameraPosition?.target
        if (location != null) {
            viewModel?.requestLocationImage(location.latitude, location.longitude)
        } else {
            ZChatSDKLogger.trackJumboLogs(
                "API_DATA_NOT_AVAILABLE",
                hashMapOf(
                    "functionName" to "sendLocationButtonOnClick",
                    "isMapNull" to (map == null).toString(),
                    "isCameraPositionNull" to (map?.cameraPosition == null).toString(),
                    "LOCATION_TARGET_NULL" to (map?.cameraPosition?.target == null).toString(),
                ),
            )
        }
    }

    /**
     * Closes through the normal back path, hides the keyboard and logs the event.
     */
    private fun onBackClicked(view: View?) {
        onBackPressed()
        hideKeyboard(this)
        ZChatSDKLogger.trackJumboLogs(
            "LOCATION_ON_BACK_PRESSED",
        )
    }

    /**
     * Ignored while the no-content view is showing. With no map, it logs, shows a retry toast and
     * closes the screen.
     */
    fun onLocationUpdate(locationResult: Location) {
        if (noContentView.visibility == View.VISIBLE) return
        if (map != null) {
            // First fix: the camera jumps to zoom 16 with a -45 degree bearing, then is animated
            // toward bearing 0 over 500 ms and zoom 17 over 1000 ms.
            if (initialLocationPending) {
                val latLng = LatLng(locationResult.latitude, locationResult.longitude)
                val cameraPosition =
                    CameraPosition.Builder().target(latLng).bearing(-45f).zoom(16f).build()

                // Move camera to the new location.
                map!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                val cameraPositionP1 = CameraPosition.Builder().target(latLng).bearing(0f).build()
                val cameraPositionP2 = CameraPosition.Builder().target(latLng).zoom(17f).build()
                map?.animateCamera(
                    CameraUpdateFactory.newCameraPosition(cameraPositionP1),
                    500,
                    null,
                )
                map?.animateCamera(
                    CameraUpdateFactory.newCameraPosition(cameraPositionP2),
                    1000,
                    null,
                )
                // Hides the loader, clears the pending flag so later fixes take the plain branch,
                // reveals the map controls and builds the bottom sheet.
                if (initialLocationPending) {
                    progressBar.visibility = View.GONE
                    initialLocationPending = false
                    mapview.visibility = View.VISIBLE
                    pinMapPin.visibility = View.VISIBLE
                    myLocation.visibility = View.VISIBLE
                    setupBottomSheet()
                    // The pin starts 200px above its resting place and bounces down over one
                    // second.
                    pinMapPin.translationY = -200f
                    pinMapPin.animate()
                        ?.setInterpolator(BounceInterpolator())
                        ?.translationY(0f)
                        ?.setDuration(1000L)
                        ?.start()
                }
            } else {
                // Later fixes only animate to zoom 17 with no rotation; the views and bottom sheet
                // are left as they are.
                val latLng = LatLng(locationResult.latitude, locationResult.longitude)
                val cameraPositionP2 =
                    CameraPosition.Builder().target(latLng).bearing(0f).zoom(17f).build()
                map?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionP2))
            }
        } else {
            ZChatSDKLogger.trackJumboLogs(
                "EXITING_MAP_NOT_INITIALIZED",
            )
            // Same context fallback as setupBackArrow; the toast text is empty if no context is
            // available.
            val context = ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext()
            val message = context?.resources?.getString(R.string.chat_sdk_retry_toast) ?: ""
            showToast(message)
            finish()
        }
    }
}
