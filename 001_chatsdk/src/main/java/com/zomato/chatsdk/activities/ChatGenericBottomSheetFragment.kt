/*
 * A bottom sheet that shows a server form: it hosts the form fragment with the "DATA" form it was
 * given and, once the form is submitted, passes the returned pub/sub channel and actions to the
 * host's listener and closes.
 */
package com.zomato.chatsdk.activities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.ChatSessionPubSubChannel
import com.zomato.chatsdk.chatsdk.BaseBottomSheetFragment
import com.zomato.chatsdk.chatsdk.ChatDynamicFormFragment
import com.zomato.ui.atomiclib.data.action.ActionItemData
import java.lang.ref.WeakReference

class ChatGenericBottomSheetFragment : BaseBottomSheetFragment(), ChatDynamicFormFragment.ActionsCallback {

    interface Listener {
        fun handlePubSubActions(topic: ChatSessionPubSubChannel?, actions: List<ActionItemData>?)
    }

    private var listener: Listener? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.fragment_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated sheet finds its form again in the child fragment manager.
        val formFragment = childFragmentManager.findFragmentById(R.id.fragment_container) as? ChatDynamicFormFragment
            ?: ChatDynamicFormFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("DATA", this@ChatGenericBottomSheetFragment.arguments?.getSerializable("DATA"))
                    putBoolean("dismissBottomSheetOnButtonClick", true)
                }
            }.also {
                childFragmentManager.beginTransaction().replace(R.id.fragment_container, it).commit()
            }
        formFragment.weakActionsListener = WeakReference(this)
    }

    override fun onActionsSelected(session: ChatSessionPubSubChannel?, actions: List<ActionItemData>?) {
        listener?.handlePubSubActions(session, actions)
        dismiss()
    }
}
