/*
 * Base for chat bottom sheets that builds its own dialog and logs every lifecycle step as a UI
 * breadcrumb through ZChatSDKLogger, tagged with the concrete subclass's canonical name. The
 * dialog sends the back key to a ClearListener subclass first, then to the child fragment back
 * stack, and only then to default handling. Most lifecycle overrides are final, so subclasses keep
 * the logging and cannot replace the dialog. onAttach and onCreate stay open, but overrides must
 * call super to keep their breadcrumbs.
 */
package com.zomato.chatsdk.chatsdk

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zomato.chatsdk.chatcorekit.tracking.UI_EVENT_TYPE
import com.zomato.chatsdk.chatcorekit.tracking.UI_TYPE
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger

abstract class BaseBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Final, so every sheet gets this back handling and window background, and the dialog always
     * uses the fragment's theme.
     */
    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = object : BottomSheetDialog(requireActivity(), theme) {
            override fun onBackPressed() {
                // A ClearListener subclass always gets onClear before the sheet is dismissed, even
                // while it holds child fragments.
                if (this@BaseBottomSheetFragment is ClearListener) {
                    this@BaseBottomSheetFragment.onClear()
                    this.dismiss()
                } else if (this@BaseBottomSheetFragment.childFragmentManager.fragments.size > 0) {
                    this@BaseBottomSheetFragment.childFragmentManager.popBackStackImmediate()
                } else {
                    super.onBackPressed()
                }
            }
        }

        // Fills the area below the sheet with the activity's navigation bar color
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && dialog.window != null) {
            val displaymetrics = DisplayMetrics()
            val display = dialog.window!!.windowManager.defaultDisplay
            display.getMetrics(displaymetrics)

            val layer1 = GradientDrawable()
            layer1.shape = GradientDrawable.RECTANGLE
            // Falls back to white when the fragment has no activity or window.
            layer1.setColor(activity?.window?.navigationBarColor ?: Color.WHITE)

            val layer0 = GradientDrawable()
            val drawable = LayerDrawable(arrayOf(layer0, layer1))
            // Layer 1 starts at the display height. On a display 2000px tall, only window area at
            // y 2000 and beyond shows the colour. Layer 0 has no colour set and spans the whole
            // window.
            drawable.setLayerInsetTop(1, displaymetrics.heightPixels)
            dialog.window?.setBackgroundDrawable(drawable)
        }

        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ZChatSDKLogger.dropUIBreadCrumb(
            this::class.java.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.ATTACHED
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ZChatSDKLogger.dropUIBreadCrumb(
            this::class.java.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.CREATED
        )
    }

    final override fun onStart() {
        super.onStart()
        ZChatSDKLogger.dropUIBreadCrumb(
            this::class.java.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.STARTED
        )
    }

    final override fun onResume() {
        super.onResume()
        ZChatSDKLogger.dropUIBreadCrumb(
            this::class.java.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.RESUMED
        )
    }

    final override fun onPause() {
        super.onPause()
        ZChatSDKLogger.dropUIBreadCrumb(
            this::class.java.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.PAUSED
        )
    }

    /**
     * isRemoving tells the log whether this stop comes from the fragment being removed rather than
     * a plain stop.
     */
    final override fun onStop() {
        super.onStop()
        ZChatSDKLogger.dropUIBreadCrumb(
            this::class.java.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.STOPPED,
            isRemoving
        )
    }

    final override fun onDestroy() {
        super.onDestroy()
        ZChatSDKLogger.dropUIBreadCrumb(
            this::class.java.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.DESTROYED
        )
    }

    final override fun onDetach() {
        super.onDetach()
        ZChatSDKLogger.dropUIBreadCrumb(
            this::class.java.canonicalName,
            UI_TYPE.FRAGMENT,
            UI_EVENT_TYPE.DETACHED
        )
    }
}
