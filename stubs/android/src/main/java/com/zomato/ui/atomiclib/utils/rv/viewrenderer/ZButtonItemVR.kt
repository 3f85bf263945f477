// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.zbutton.ZButtonItemRendererData
import com.zomato.ui.atomiclib.utils.rv.ZButtonActionListener
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.BaseViewHolder
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer

/**
 * Shows each [ZButtonItemRendererData] as a button row sized by its width and height; a tap on a
 * button with an action reports the action to [listener].
 */
class ZButtonItemVR(
    private val listener: ZButtonActionListener?
) : ViewRenderer<ZButtonItemRendererData, BaseViewHolder>(ZButtonItemRendererData::class.java) {

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder = BaseViewHolder(ZButton(parent.context))

    override fun bindView(item: ZButtonItemRendererData, holder: BaseViewHolder?) {
        super.bindView(item, holder)
        val button = holder?.itemView as? ZButton ?: return
        val data = item.data
        button.layoutParams = RecyclerView.LayoutParams(data.width, data.height)
        button.setButtonData(ButtonData().apply {
            text = data.text?.text
            color = data.text?.color
            bgColor = data.bgColor
            type = data.type
            size = data.size
            clickAction = data.clickAction
        })
        val action = data.clickAction
        button.setOnClickListener { action?.let { listener?.onActionItemClicked(it, false) } }
    }
}
