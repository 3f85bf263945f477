/*
 * Renders AudioBubbleData items and routes audio state changes to them through payloads.
 * createViewHolder gives each bubble its own ChatSdkAudioPlayerViewModel, plus the fragment passed
 * as vmLifecycleOwner and the optional registerer. rebindView runs the base rebind, then hands
 * each AudioBubbleVRPayload to the matching AudioBubble method.
 */
package com.zomato.chatsdk.chatuikit.rv.renderers

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zomato.chatsdk.chatuikit.data.AudioBubbleData
import com.zomato.chatsdk.chatuikit.data.AudioBubbleDataInterface
import com.zomato.chatsdk.chatuikit.rv.viewholders.BaseChatVH
import com.zomato.chatsdk.chatuikit.snippets.AudioBubble
import com.zomato.chatsdk.chatuikit.snippets.interaction.ChatSdkAudioPlayerViewModel
import com.zomato.ui.atomiclib.utils.ViewLifecycleEventHandlerRegisterer

class AudioBubbleVR(
    private val vmLifecycleOwner: Fragment,
    private val viewLifecycleEventHandlerRegisterer: ViewLifecycleEventHandlerRegisterer?,
    val interaction: AudioBubble.AudioBubbleInteraction? = null
) : BaseChatVR<AudioBubbleData>(
    AudioBubbleData::class.java
) {

    override fun createViewHolder(parent: ViewGroup): BaseChatVH<AudioBubbleData> {
        // The factory's create is called directly, not through a ViewModelProvider, so each holder
        // gets a fresh view model that no ViewModelStore keeps.
        val audioPlayerViewModel = ChatSdkAudioPlayerViewModel.Factory(true).create(ChatSdkAudioPlayerViewModel::class.java)
        val audioBubble = AudioBubble(context = parent.context, audioPlayerViewModel = audioPlayerViewModel, vmLifecycleOwner = vmLifecycleOwner, registerer = viewLifecycleEventHandlerRegisterer, interaction = interaction)
        return BaseChatVH(view = audioBubble, dataBindable = audioBubble)
    }

    override fun rebindView(
        item: AudioBubbleData,
        holder: BaseChatVH<AudioBubbleData>?,
        payloads: List<Any>,
    ) {
        super.rebindView(item, holder, payloads)
        val audioBubble = holder?.view as? AudioBubble

        // Payloads are applied in list order, and types outside AudioBubbleVRPayload fall through
        // the when untouched.
        payloads.forEach { snippetPayload ->
            when (snippetPayload) {
                is AudioBubbleVRPayload.AudioPlayed -> {
                    audioBubble?.pauseIfNotPlaying(snippetPayload.playedAudioData)
                }
                is AudioBubbleVRPayload.UpdateUrl -> {
                    audioBubble?.setData(snippetPayload.updatedBubbleData)
                }
                is AudioBubbleVRPayload.AudioDownloadFailed -> {
                    audioBubble?.downloadFailed()
                }
                is AudioBubbleVRPayload.AudioDownloadSucceed -> {
                    audioBubble?.downloadSucceed(snippetPayload.updatedBubbleData, snippetPayload.autoPlay)
                }
            }
        }
    }

    /**
     * AudioDownloadFailed carries no data, so it is a single object; the other cases carry the
     * bubble data to apply.
     */
    sealed class AudioBubbleVRPayload {
        class UpdateUrl(val updatedBubbleData: AudioBubbleDataInterface) : AudioBubbleVRPayload()

        class AudioPlayed(val playedAudioData: AudioBubbleDataInterface) : AudioBubbleVRPayload()

        object AudioDownloadFailed : AudioBubbleVRPayload()

        /**
         * autoPlay is handed straight to downloadSucceed along with the updated data.
         */
        class AudioDownloadSucceed(val updatedBubbleData: AudioBubbleDataInterface, val autoPlay: Boolean) : AudioBubbleVRPayload()
    }

}
