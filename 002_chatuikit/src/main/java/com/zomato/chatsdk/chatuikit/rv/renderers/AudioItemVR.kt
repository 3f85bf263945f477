/*
 * Renders audio list items by giving each new AudioItemVH a freshly built
 * ChatSdkAudioPlayerViewModel with autoplay on, together with the optional interaction callback
 * and lifecycle owner. A full bind hands the AudioItemData to the holder. A partial rebind looks
 * through the payloads and, for each AudioPlayed payload, asks the holder to pause unless it is
 * the one playing that audio.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.LayoutInflater
import androidx.lifecycle.LifecycleOwner
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.AudioItemData
import com.zomato.chatsdk.chatuikit.rv.viewholders.AudioItemVH
import com.zomato.chatsdk.chatuikit.snippets.interaction.ChatSdkAudioPlayerViewModel
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer
import android.view.ViewGroup

class AudioItemVR(
    private val interaction: AudioItemVH.AudioItemSnippetInteractionExt? = null,
    private val lifecycleOwner: LifecycleOwner? = null,
) : ViewRenderer<AudioItemData, AudioItemVH>(AudioItemData::class.java) {

    /**
     * Overwritten on every createViewHolder call, so it only ever points at the model given to the
     * most recently created holder; earlier holders keep their own instances.
     */
    var audioVm: ChatSdkAudioPlayerViewModel? = null

    override fun createViewHolder(parent: ViewGroup): AudioItemVH {
        // The factory's create is called directly rather than through a ViewModelProvider, so each
        // holder gets a new player model with autoplay enabled.
        audioVm = ChatSdkAudioPlayerViewModel.Factory(isAutoPlayEnabled = true)
            .create(ChatSdkAudioPlayerViewModel::class.java)
        // attachToRoot is false because the RecyclerView attaches the holder's view itself; the
        // parent is passed only so the layout params are resolved.
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_audio_item, parent, false)
        return AudioItemVH(
            view = view,
            extInteraction = interaction,
            audioPlayerViewModel = audioVm,
            owner = lifecycleOwner,
        )
    }

    override fun bindView(item: AudioItemData, holder: AudioItemVH?) {
        super.bindView(item, holder)
        holder?.bind(item)
    }

    /**
     * A rebind with an empty payload list does nothing beyond the base call. Only AudioPlayed
     * payloads are acted on; other payload objects are ignored here.
     */
    override fun rebindView(item: AudioItemData, holder: AudioItemVH?, payloads: List<Any>) {
        super.rebindView(item, holder, payloads)
        payloads.forEach {
            if (it is LocalImageItemVRPayload.AudioPlayed) {
                // Each holder decides from the AudioItemData that was played whether it should
                // pause.
                holder?.pauseIfNotPlaying(it.audioData)
            }
        }
    }

    /**
     * Payload objects passed with a partial item change so that rebindView can tell which update
     * to apply.
     */
    sealed class LocalImageItemVRPayload {
        class AudioPlayed(val audioData: AudioItemData) : LocalImageItemVRPayload()
        class UpdateIsSelected(val isSelected: Boolean) : LocalImageItemVRPayload()
    }

}
