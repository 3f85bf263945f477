/*
 * A bottom sheet that asks the user for a text answer: it shows the given titles, a text box
 * prefilled with any earlier text, and the given buttons. The last button submits the typed text
 * to the host's listener and is enabled only while the text is not blank; any other button closes
 * the sheet without an answer.
 */
package com.zomato.chatsdk.activities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.zomato.chatsdk.chatsdk.BaseBottomSheetFragment
import com.zomato.chatsdk.chatsdk.SendButtonTextWatcher
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setTextData

/**
 * Implements TextInputHost so that the SendButtonTextWatcher added in onViewCreated can reach the
 * submit button through sendButton.
 */
class TextInputBottomSheetFragment : BaseBottomSheetFragment(), TextInputHost {

    interface TextInputBottomSheetFragmentListener {
        fun submitTextInput(clickActionData: TextInputBottomSheetFragmentData?)
    }

    private var listener: TextInputBottomSheetFragmentListener? = null
    private var data: TextInputBottomSheetFragmentData? = null
    private var inputField: EditText? = null

    override var sendButton: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is the host only if it implements the interface; otherwise it stays null,
        // and a submit just closes the sheet.
        listener = context as? TextInputBottomSheetFragmentListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments hold no data of this type, data stays null, so the sheet shows no
        // titles, an empty box and a single OK button.
        data = arguments?.getSerializable("DATA") as? TextInputBottomSheetFragmentData
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // Converts 16dp to pixels; at a density of 2.0 this is 32 px on each side.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        data?.titles?.forEach { title ->
            root.addView(ZTextView(context).apply { setTextData(ZTextData.create(36, title)) })
        }
        inputField = EditText(context).also {
            it.setText(data?.editableText.orEmpty())
            root.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // Null entries are dropped. If none remain, a single button with the system OK label is
        // used, and as the last button it submits.
        val buttons = data?.buttons?.filterNotNull().orEmpty().ifEmpty { listOf(ButtonData().apply { text = context.getString(android.R.string.ok) }) }
        buttons.forEachIndexed { index, buttonData ->
            val button = ZButton(context).apply { setButtonData(buttonData) }
            // Only the last button submits. With the buttons [Cancel, Send], Send at index 1
            // submits and Cancel at index 0 only dismisses.
            if (index == buttons.lastIndex) {
                button.setOnClickListener { submit() }
                sendButton = button
            } else {
                button.setOnClickListener { dismiss() }
            }
            root.addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The prefilled text was set before the watcher was attached, so the initial enabled state
        // must be set here by hand.
        sendButton?.isEnabled = !inputField?.text?.toString().isNullOrBlank()
        inputField?.addTextChangedListener(SendButtonTextWatcher(this))
    }

    override fun onDestroyView() {
        // Clears the view references so the fragment keeps none of the destroyed views.
        inputField = null
        sendButton = null
        super.onDestroyView()
    }

    /**
     * The typed text travels in the data's editableText.
     */
    private fun submit() {
        // Trims the text, so "  hi " is sent as "hi"; blank text returns early and the sheet stays
        // open.
        val text = inputField?.text?.toString()?.trim().orEmpty()
        if (text.isEmpty()) return
        // The data object is changed in place before it is handed on; when data is null, the
        // listener receives null.
        listener?.submitTextInput(data?.apply { editableText = text })
        dismiss()
    }
}
