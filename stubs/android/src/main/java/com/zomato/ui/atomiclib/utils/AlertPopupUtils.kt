// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils

import android.content.Context
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.zomato.ui.atomiclib.R
import com.zomato.ui.atomiclib.data.AlertData
import com.zomato.ui.atomiclib.data.button.ButtonData

/** Shows the kit's popups. */
object AlertPopupUtils {

    /**
     * Shows [data] as a dialog: its image, title, message and buttons. When the dialog goes away
     * [callback] gets the button that was tapped (null when it was dismissed otherwise). Nothing
     * is shown without a context or when its activity is finishing. A blocking popup can only be
     * closed through its buttons.
     */
    @JvmStatic
    fun showAlertPopupSafely(data: AlertData, context: Context?, callback: (ButtonData?) -> Unit) {
        context ?: return
        val activity = context.activity()
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) return

        var tapped: ButtonData? = null
        val builder = AlertDialog.Builder(context)
            .setCancelable(data.isBlocking != true)
            .setOnDismissListener { callback(tapped) }
        data.title?.text?.takeIf { it.isNotEmpty() }?.let { builder.setTitle(parseMarkedDownText(context, it)) }
        data.message?.text?.takeIf { it.isNotEmpty() }?.let { builder.setMessage(parseMarkedDownText(context, it)) }
        data.image?.takeIf { !it.url.isNullOrEmpty() }?.let { image ->
            builder.setView(ImageView(context).apply {
                adjustViewBounds = true
                setUpLayoutParam(image, R.dimen.atomiclib_alert_image_size, R.dimen.atomiclib_alert_image_size)
                setImageDataWithVisibility(image)
            })
        }
        data.positiveAction?.text?.let { label ->
            builder.setPositiveButton(label) { _, _ -> tapped = data.positiveAction }
        }
        data.negativeAction?.text?.let { label ->
            builder.setNegativeButton(label) { _, _ -> tapped = data.negativeAction }
        }
        data.neutralAction?.text?.let { label ->
            builder.setNeutralButton(label) { _, _ -> tapped = data.neutralAction }
        }
        builder.show()
    }
}
