/*
 * Renders a chat dialog from a ChatSDKDialogViewData and forwards positive and neutral button taps
 * to a ChatDialogListener. dialogData and listener must be set before the view is created, because
 * onViewCreated looks up the child views, wires the clicks and calls bindViewData once.
 * ChatDialogHelper finds the shown dialog in a CallbackActivity by its fragment tag. It then
 * switches the dialog between a busy state and an idle state through the view references this
 * fragment keeps.
 */
package com.zomato.chatsdk.chatsdk

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.CallbackActivity
import com.zomato.chatsdk.chatuikit.data.ChatSDKDialogViewData
import com.zomato.chatsdk.chatuikit.molecules.FileUploadProgressView
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.getScreenWidth
import com.zomato.ui.atomiclib.utils.getTextAlignment
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawable
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown

class ChatSDKDialogFragment : BaseChatDialogFragment() {
    /**
     * Read once when the view is bound, and again by hideProgress to restore the positive button
     * label.
     */
    var dialogData: ChatSDKDialogViewData? = null
    var listener: ChatDialogListener? = null

    /**
     * These stay null until onViewCreated runs, so helper calls made before then change no views.
     */
    var alertImage: ZRoundedImageView? = null
    var titleView: ZTextView? = null
    var positiveButton: ZButton? = null
    var neutralButton: ZButton? = null
    var progressBar: ProgressBar? = null
    var fileProgressView: FileUploadProgressView? = null

    interface ChatDialogListener {
        fun onPositiveClick(dialog: ChatSDKDialogFragment)

        fun onNeutralClick(dialog: ChatSDKDialogFragment)
    }

    /**
     * The listener type CallbackActivity's dialogs are built with.
     */
    interface CallbackDialogListener : ChatDialogListener

    /**
     * The loader calls of CallbackActivity: show switches the shown dialog to its busy state,
     * hide closes it after a success, and hideLoaderOnError returns it to its idle state.
     */
    companion object {
        fun showLoader(activity: CallbackActivity) = with(ChatDialogHelper) { activity.showProgress() }

        fun hideLoader(activity: CallbackActivity) = with(ChatDialogHelper) { activity.dismissChatDialog() }

        fun hideLoaderOnError(activity: CallbackActivity) = with(ChatDialogHelper) { activity.hideProgress() }
    }

    object ChatDialogHelper {
        // Fragment tag under which the dialog is looked up in the activity
        private const val TAG = "ChatSDKDialogFragment"

        @JvmStatic
        fun CallbackActivity.showProgress() {
            // Finds only a dialog that was added under TAG. If no such fragment exists, or it is
            // of another type, the function returns silently.
            val dialog =
                this.supportFragmentManager.findFragmentByTag(TAG) as? ChatSDKDialogFragment ?: return
            dialog.progressBar?.visibility = View.VISIBLE
            // The label is cleared so that only the spinner shows. Turning off cancelable blocks
            // back-press and outside-tap dismissal while the work is running.
            dialog.positiveButton?.text = ""
            dialog.positiveButton?.isClickable = false
            dialog.neutralButton?.isClickable = false
            dialog.isCancelable = false
        }

        @JvmStatic
        fun CallbackActivity.hideProgress() {
            val dialog =
                this.supportFragmentManager.findFragmentByTag(TAG) as? ChatSDKDialogFragment ?: return
            dialog.progressBar?.visibility = View.GONE
            // The label comes back from dialogData, not from whatever text the button held before
            // showProgress.
            dialog.positiveButton?.text = dialog.dialogData?.positiveAction?.text
            dialog.positiveButton?.isClickable = true
            dialog.neutralButton?.isClickable = true
            dialog.isCancelable = dialog.dialogData?.isBlocking != true
        }

        @JvmStatic
        fun CallbackActivity.dismissChatDialog() {
            val fragment = this.supportFragmentManager.findFragmentByTag(TAG) as? ChatSDKDialogFragment
            fragment?.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_chat_sdk_dialog, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

        super.onViewCreated(view, savedInstanceState)
        alertImage = view.findViewById(R.id.alert_image)
        titleView = view.findViewById(R.id.popup_title)
        positiveButton = view.findViewById(R.id.positive_button)
        neutralButton = view.findViewById(R.id.neutral_button)
        progressBar = view.findViewById(R.id.progress_bar)
        fileProgressView = view.findViewById(R.id.file_progress_view)
        // A transparent window lets the rounded background set below show its corners.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        positiveButton?.setOnClickListener { handlePositiveClick(it) }
        neutralButton?.setOnClickListener { handleNeutralClick(it) }
        // Binding happens before the window width is changed.
        bindViewData()
        val radius = context?.resources?.getDimension(R.dimen.corner_radius)
        context?.let {
            view.setRoundedRectangleBackgroundDrawable(
                it.getResolvedColorToken(ColorToken.COLOR_SURFACE_PRIMARY),
                radius ?: 0f
            )
        }
        // Dialog spans 80% of the screen width
        val desiredParams = WindowManager.LayoutParams().apply {
            copyFrom(dialog?.window?.attributes)
            // For example, a screen 1080 px wide gives a dialog (1080 × 0.8).toInt() = 864 px
            // wide. The other window attributes are copied first so they are kept.
            width = (getScreenWidth() * 0.8).toInt()
        }
        dialog?.window?.attributes = desiredParams
    }

    private fun handlePositiveClick(view: View) {
        listener?.onPositiveClick(this)
    }

    private fun handleNeutralClick(view: View) {
        listener?.onNeutralClick(this)
    }

    fun bindViewData() {
        // If isBlocking is true, the dialog cannot be cancelled. If it is false or null, the
        // dialog stays cancelable.
        isCancelable = dialogData?.isBlocking != true
        // getDimension returns pixels, so this value is in pixels. 80.dpToPX() is used only when
        // there is no context.
        val imageSizeInDp = context?.resources?.getDimension(R.dimen.size_80)?.toInt() ?: 80.dpToPX()
        alertImage?.layoutParams?.apply {
            // The width changes only when the image data has a width. Otherwise the layout's own
            // width is kept.
            val imageData = dialogData?.image?.width?.let { dialogData?.image } ?: return@apply
            val finalImageSize = imageData.width?.dpToPX() ?: imageSizeInDp
            width = finalImageSize
        }

        alertImage?.setImageDataWithVisibility(dialogData?.image)

        titleView?.run {
            setTextDataWithMarkdown(
                ZTextData.create(
                    25,
                    dialogData?.title,
                    null,
                    null,
                    null,
                    null,
                    null,
                    R.attr.color_text_default
                )
            )
            // The title takes its alignment from the title data and falls back to centred when
            // none is given.
            gravity = dialogData?.title?.alignment?.getTextAlignment() ?: Gravity.CENTER
        }

        positiveButton?.setButtonDataWithVisibility(dialogData?.positiveAction)
        neutralButton?.setButtonDataWithVisibility(dialogData?.neutralAction)

        val fileProgressViewData = dialogData?.fileUploadProgressViewData
        // The upload progress view shows only when upload data is present. Otherwise it is removed
        // from the layout.
        if (fileProgressViewData == null) {
            fileProgressView?.visibility = View.GONE
        } else {
            fileProgressView?.run {
                setData(fileProgressViewData)
                visibility = View.VISIBLE
            }
        }
    }
}
