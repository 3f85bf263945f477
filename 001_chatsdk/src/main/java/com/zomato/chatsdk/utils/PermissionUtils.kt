/*
 * Shows a custom pre-permission dialog for audio recording and location, and decides whether its
 * primary button should start a runtime request or send the user to the app's settings page. That
 * choice compares a per-permission flag, stored in private shared preferences by
 * markPermissionRequested, with the system rationale flag. The audio and location entry points
 * build the dialog content and a PermissionCallback, then pass both to showPermissionDialog, which
 * fills the layout, wires the buttons and reports clicks back. The decision is only meaningful if
 * markPermissionRequested is called whenever a real runtime request is made.
 */
package com.zomato.chatsdk.utils

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.AudioInputBottomSheetChatSDKFragment
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.AudioPermissionCallback
import com.zomato.chatsdk.chatsdk.PermissionDialogFactory
import com.zomato.chatsdk.chatsdk.BaseChatActivity
import com.zomato.chatsdk.chatsdk.ChatColorProvider
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.ShareLocationPermissionCallback
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.getScreenWidth
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setTextData
import java.io.Serializable

object PermissionUtils {

    /**
     * Name of the preferences file shared by markPermissionRequested and both dialog entry points;
     * each permission string is used as a boolean key inside it.
     */
    private const val GENERIC_PREFERENCES_KEY = "GENERIC_PREFERENCES"

    /**
     * onResult is called from the primary button with the dialog's isSettingsButton value, not
     * with an actual grant result; onCancel is called from the secondary button.
     */
    interface PermissionCallback {
        fun onResult(granted: Boolean)
        fun onCancel()
    }

    fun hasLocationPermission(): Boolean {
        // With no application context available, the permission is reported as not granted.
        val context = ChatSdk.applicationContext ?: return false
        // Before Android 12 only fine location counts; from Android 12 on, either fine or
        // approximate (coarse) location is enough.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Once set, the flag stays true, because nothing here clears it; a null context silently skips
     * the write.
     */
    fun markPermissionRequested(context: Context?, permission: String) {
        context?.getSharedPreferences(GENERIC_PREFERENCES_KEY, Context.MODE_PRIVATE)?.edit()
            ?.apply {
                putBoolean(permission, true)
                // This is SharedPreferences.Editor.apply, which commits asynchronously, not
                // Kotlin's scope function.
                apply()
            }
    }

    fun AudioInputBottomSheetChatSDKFragment.showAudioPermissionDialog(dialogInteraction: AudioPermissionCallback) {
        // requireActivity and requireContext throw when the fragment is detached, so a detached
        // fragment or a finishing or destroyed activity returns early without showing anything.
        if (!isAdded || activity == null || requireActivity().isFinishing || requireActivity().isDestroyed) return

        val permission = Manifest.permission.RECORD_AUDIO
        val sharedPrefs = context?.getSharedPreferences(GENERIC_PREFERENCES_KEY, Context.MODE_PRIVATE)
        val permissionRequestedBefore = sharedPrefs?.getBoolean(permission, false) ?: false
        // Worked cases: never requested and no rationale gives false (ask normally); requested and
        // no rationale, as after a permanent denial, gives true (go to settings); requested with
        // rationale gives false (ask again).
        val shouldShowRationale = shouldShowRequestPermissionRationale(permission)
        // The settings button is offered when the stored request flag and the rationale flag disagree
        val isSettingsButton = permissionRequestedBefore != shouldShowRationale

        showPermissionDialog(
            context = requireContext(),
            data = PermissionDialogFactory.createPermissionDialogData(isSettingsButton),
            isSettingsButton = isSettingsButton,
            interaction = dialogInteraction,
        )
    }

    /**
     * Opens this app's details page in system settings, found through a package URI; a missing or
     * closing activity does nothing.
     */
    fun openAppSettings(activity: FragmentActivity?) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) return

        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", activity.packageName, null)
        }
        activity.startActivity(intent)
    }

    /**
     * Receiver-first forms of the two dialog extensions, as their callers write them.
     */
    @JvmName("showAudioPermissionDialogFor")
    fun showAudioPermissionDialog(fragment: AudioInputBottomSheetChatSDKFragment, dialogInteraction: AudioPermissionCallback) =
        fragment.showAudioPermissionDialog(dialogInteraction)

    @JvmName("showLocationPermissionDialogFor")
    fun showLocationPermissionDialog(activity: BaseChatActivity, callback: ShareLocationPermissionCallback?) =
        activity.showLocationPermissionDialog(callback)

    fun BaseChatActivity.showLocationPermissionDialog(callback: ShareLocationPermissionCallback?) {
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        val sharedPrefs = getSharedPreferences(GENERIC_PREFERENCES_KEY, Context.MODE_PRIVATE)
        val permissionRequestedBefore = sharedPrefs?.getBoolean(permission, false) ?: false
        // The same flag comparison as the audio dialog decides the button mode, here using the
        // activity form of the rationale check.
        val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
        // The settings button is offered when the stored request flag and the rationale flag disagree
        val isSettingsButton = permissionRequestedBefore != shouldShowRationale

        // Logs which mode the dialog is shown in before any user action.
        ZChatSDKLogger.trackJumboLogs("LOCATION_CUSTOM_DIALOG_SHOWN",
            hashMapOf("VAR_IS_SETTINGS_BUTTON" to isSettingsButton.toString()))

        // The message explains that location was denied in settings mode, or that it has not been
        // given otherwise.
        val dialogText = TextData(
            text = if (isSettingsButton) ChatSdkSettings.locationDeniedMessage else ChatSdkSettings.locationNotGivenMessage,
            color = ChatColorProvider.getPermissionTextColor()
        )

        val textData = ZTextData.create(
            type = 14,
            textData = dialogText,
            colorAttr = R.attr.color_text_primary,
            defaultTextColor = R.color.sushi_grey_900
        )
        val secondaryData = ButtonData().apply {
            text = AtomicUiKit.getString(R.string.chat_sdk_permission_dialog_secondary_button)
            color = ChatUiKit.getAccentColorData()
        }
        val primaryData = ButtonData().apply {
            // The primary label changes with the mode, while the secondary label and both colors
            // stay fixed.
            text = if (isSettingsButton) AtomicUiKit.getString(R.string.chat_sdk_permission_dialog_primary_button_is_denied) else AtomicUiKit.getString(
                R.string.chat_sdk_permission_dialog_primary_button)
            color = ChatUiKit.getAccentColorData()
        }
        val icon = IconData(code = "E92B")
        showPermissionDialog(
            context = this,
            data = PermissionDialogData(icon, textData, primaryData, secondaryData, null),
            isSettingsButton = isSettingsButton,
            interaction = LocationPermissionCallback(this, callback),
        )
    }

    fun showPermissionDialog(
        context: Context,
        data: PermissionDialogData?,
        isSettingsButton: Boolean,
        interaction: PermissionCallback,
    ) {
        // Null data shows no dialog, and neither callback method is ever invoked.
        data ?: return

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.chat_sdk_permission_reason_dialog)
        // Each background uses the configured permission banner color when it resolves, otherwise
        // the accent color or the primary surface token.
        dialog.findViewById<LinearLayout>(R.id.icon_layout).setBackgroundColor(
            ChatUiKit.getColor(context, ChatSdkSettings.colorConfig?.windowComponents?.permissionBanner?.bgColor)
                ?: ChatUiKit.getAccentColor(context)
        )
        dialog.findViewById<LinearLayout>(R.id.dialog_container).setBackgroundColor(
            ChatUiKit.getColor(context, ChatSdkSettings.colorConfig?.windowComponents?.permissionBanner?.containerColor)
                ?: getResolvedColorToken(context, ColorToken.COLOR_SURFACE_PRIMARY)
        )
        dialog.findViewById<ZIconFontTextView>(R.id.permission_dialog_header_icon).apply {
            textSize = context.resources.getDimension(R.dimen.sushi_corner_radius)
            setIconData(data.icon, defaultColor = ChatColorProvider.getPermissionIconColor(context))
        }
        dialog.findViewById<ZIconFontTextView>(R.id.permission_dialog_header_secondary_icon).apply {
            textSize = context.resources.getDimension(R.dimen.sushi_corner_radius)
            setIconData(data.secondaryIcon, defaultColor = ChatColorProvider.getPermissionIconColor(context))
        }
        dialog.findViewById<ZTextView>(R.id.message_box).setTextData(data.permissionMessage)
        dialog.findViewById<ZButton>(R.id.secondary_button).apply {
            setButtonData(data.secondaryButton)
            // The dialog is dismissed before the callback runs, so the callback may start another
            // screen or finish the activity.
            setOnClickListener {
                dialog.dismiss()
                interaction.onCancel()
            }
        }
        dialog.findViewById<ZButton>(R.id.primary_button).apply {
            setButtonData(data.primaryButton)
            setOnClickListener {
                dialog.dismiss()
                interaction.onResult(isSettingsButton)
            }
        }
        // Back presses and outside taps don't close the dialog, so it ends only through one of the
        // two buttons.
        dialog.setCancelable(false)
        dialog.show()

        // The width is applied after show(), when the window exists; it is 80% of the screen
        // width, for example 1080 px gives 864 px.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = (getScreenWidth(context) * 0.8).toInt()
        dialog.window?.attributes = layoutParams
        // A transparent decor view lets the layout's own container backgrounds and shape show
        // instead of the default dialog frame.
        dialog.window?.decorView?.setBackgroundResource(android.R.color.transparent)
    }

    /**
     * Content for showPermissionDialog; secondaryIcon may be null, as in the location dialog.
     */
    data class PermissionDialogData(
        val icon: IconData,
        val permissionMessage: ZTextData,
        val primaryButton: ButtonData,
        val secondaryButton: ButtonData,
        val secondaryIcon: IconData?,
    ) : Serializable
}
