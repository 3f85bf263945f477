/*
 * Row of a conversation in a list: group picture, title, a subtitle line (delivery status of the
 * last message, prefix, icon, text) and the unread count. The row's views are built here, inside
 * the chat_snippet container.
 */
package com.zomato.chatsdk.chatuikit.rv.viewholders

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ChatSnippetData
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.helpers.getDeliveryStatusColor
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZCircularImageView
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawable
import com.zomato.ui.atomiclib.utils.setTextData

class ChatSnippetVH(
    view: View,
    private val interaction: ChatSnippetInteraction?
) : RecyclerView.ViewHolder(view) {

    interface ChatSnippetInteraction {
        fun onChatSnippetClicked(data: ChatSnippetData)
    }

    private val context = view.context
    private val groupIcon = ZCircularImageView(context)
    private val title = ZTextView(context)
    private val deliveryStatusIcon = ZIconFontTextView(context)
    private val prefixSubtitle = ZTextView(context)
    private val subtitleIcon = ZIconFontTextView(context)
    private val subtitle = ZTextView(context)
    private val unreadCount = ZTextView(context).apply { gravity = Gravity.CENTER }

    private var data: ChatSnippetData? = null

    init {
        val spacing = context.resources.getDimensionPixelOffset(R.dimen.sushi_spacing_mini)
        val imageSize = context.resources.getDimensionPixelSize(R.dimen.size_48)
        val badgeSize = context.resources.getDimensionPixelSize(R.dimen.size_24)

        val subtitleRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(deliveryStatusIcon)
            addView(prefixSubtitle, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { marginStart = spacing })
            addView(subtitleIcon, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { marginStart = spacing })
            addView(subtitle, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { marginStart = spacing })
        }
        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(subtitleRow)
        }
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(groupIcon, LinearLayout.LayoutParams(imageSize, imageSize))
            addView(texts, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = spacing * 2 })
            addView(unreadCount, LinearLayout.LayoutParams(badgeSize, badgeSize).apply { marginStart = spacing })
        }
        (view as ViewGroup).addView(row, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        view.setOnClickListener { data?.let { interaction?.onChatSnippetClicked(it) } }
    }

    fun bind(data: ChatSnippetData) {
        this.data = data
        setGroupIcon(data.groupPicture)
        setChatTitle(data.title)
        setPrefixSubtitle(data.prefixSubtitle)
        setSubtitleIcon(data.subtitleIcon)
        setChatSubtitle(data.subtitle)
        setDeliveryStatus(data.deliveryStatus)
        setUnreadCount(data.unreadCount)
    }

    /**
     * A null status hides the icon.
     */
    fun setDeliveryStatus(deliveryStatus: DeliveryStatus?) {
        if (deliveryStatus == null) {
            deliveryStatusIcon.visibility = View.GONE
            return
        }
        deliveryStatusIcon.text = ChatUiKit.getString(deliveryStatus.deliveryIcon)
        deliveryStatusIcon.setTextColor(getDeliveryStatusColor(deliveryStatus, null, context))
        deliveryStatusIcon.visibility = View.VISIBLE
    }

    fun setGroupIcon(imageData: ImageData?) {
        groupIcon.setImageDataWithVisibility(imageData)
    }

    fun setChatTitle(title: TextData?) {
        this.title.setTextData(ZTextData.create(25, title))
    }

    fun setChatSubtitle(subtitle: TextData?) {
        this.subtitle.setTextData(ZTextData.create(13, subtitle))
    }

    /**
     * The badge is hidden for a count of zero or less.
     */
    fun setUnreadCount(unreadCount: Int) {
        if (unreadCount <= 0) {
            this.unreadCount.visibility = View.GONE
            return
        }
        this.unreadCount.setTextData(ZTextData.create(21, TextData(text = unreadCount.toString())))
        this.unreadCount.setTextColor(ChatUiKit.getColor(context, R.color.sushi_white))
        this.unreadCount.setRoundedRectangleBackgroundDrawable(
            ChatUiKit.getAccentColor(context),
            context.resources.getDimension(R.dimen.size_24) / 2
        )
    }

    fun setPrefixSubtitle(prefixSubtitle: TextData?) {
        this.prefixSubtitle.setTextData(ZTextData.create(23, prefixSubtitle))
    }

    fun setSubtitleIcon(subtitleIcon: IconData?) {
        this.subtitleIcon.setIconData(subtitleIcon)
    }
}
