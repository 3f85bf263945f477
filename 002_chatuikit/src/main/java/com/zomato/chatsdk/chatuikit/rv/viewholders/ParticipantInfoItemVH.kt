/*
 * Shows one participant row: an avatar, a name, and a read-time subtitle and/or an online dot.
 * bind fills every view from ParticipantInfoItemData. resetIsOnlineVisibility can be called again
 * later to switch the online state, and it also writes the new state back into the bound item.
 */
package com.zomato.chatsdk.chatuikit.rv.viewholders

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ParticipantInfoItemData
import com.zomato.ui.atomiclib.atom.ZCircularImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setImageData
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setTextData

class ParticipantInfoItemVH(val view: View, private val interaction: ReadReceiptItemInteraction? = null) :
    RecyclerView.ViewHolder(view) {

    private val imageView: ZCircularImageView = view.findViewById(R.id.image_view)
    private val onlineIcon: View? = view.findViewById(R.id.online_icon)
    private val userName: ZTextView? = view.findViewById(R.id.user_name)
    private val readTime: ZTextView? = view.findViewById(R.id.read_time)

    /**
     * Set by bind. resetIsOnlineVisibility updates its isOnline so the stored data follows what is
     * shown.
     */
    private var item: ParticipantInfoItemData? = null

    fun bind(participantInfoItemData: ParticipantInfoItemData) {
        item = participantInfoItemData
        // Passes a null subtitle because the read time text is set a few lines below from the
        // item's subtitle. When isOnline is false, that later call overwrites the text written
        // here.
        resetIsOnlineVisibility(participantInfoItemData.isOnline, null)

        imageView.setImageData(participantInfoItemData.userData.ownerPicture)
        userName.setTextData(
            ZTextData.create(
                type = 14,
                text = participantInfoItemData.userData.ownerName?.text
            )
        )
        readTime.setTextData(
            ZTextData.create(
                type = 13,
                textData = participantInfoItemData.subtitle,
                defaultTextColor = R.color.sushi_grey_600
            )
        )
    }

    /**
     * true hides the read time and shows a green dot. false shows the read time with the given
     * subtitle and a grey dot. null hides the dot and leaves the read time's visibility as it was.
     * Both dots get a white stroke and the size_8 radius.
     */
    fun resetIsOnlineVisibility(isOnline: Boolean?, subtitle: TextData?) {
        // Before any bind this write is skipped, but the views are still updated below.
        item?.isOnline = isOnline
        when {
            isOnline == true -> {
                readTime?.visibility = View.GONE
                onlineIcon?.setRoundedRectangleBackgroundDrawableWithStroke(
                        color = ContextCompat.getColor(view.context, R.color.sushi_green_400),
                        radius = view.context.resources.getDimension(R.dimen.size_8),
                        strokeColor = ContextCompat.getColor(view.context, R.color.sushi_white),
                        strokeWidth = itemView.context.resources.getDimensionPixelOffset(R.dimen.sushi_spacing_nano)
                )
                onlineIcon?.visibility = View.VISIBLE
            }
            isOnline == false -> {
                readTime?.visibility = View.VISIBLE
                readTime.setTextData(ZTextData.create(
                    type = 13,
                    textData = subtitle,
                    defaultTextColor = R.color.sushi_grey_600
                ))

                onlineIcon?.setRoundedRectangleBackgroundDrawableWithStroke(
                        color = ContextCompat.getColor(view.context, R.color.sushi_grey_500),
                        radius = view.context.resources.getDimension(R.dimen.size_8),
                        strokeColor = ContextCompat.getColor(view.context, R.color.sushi_white),
                        strokeWidth = itemView.context.resources.getDimensionPixelOffset(R.dimen.sushi_spacing_nano)
                )
                onlineIcon?.visibility = View.VISIBLE
            }
            else -> {
                onlineIcon?.visibility = View.GONE
            }
        }
    }

    interface ReadReceiptItemInteraction
}
