/*
 * Plays one video full screen over the current screen, with the system media controls and a close
 * button that pops the fragment. The video is read from the cached file named by the cache key
 * when that file exists, and from the video uri otherwise, from its start.
 */
package com.zomato.chatsdk.chatsdk

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.MediaController
import android.widget.VideoView
import com.zomato.chatsdk.utils.ChatCacheDirUtils

class VideoPreviewFragment : ChatBaseFragment() {

    private var videoView: VideoView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = FrameLayout(context).apply {
            setBackgroundColor(Color.BLACK)
            // Taps must not fall through to the screen below.
            isClickable = true
        }
        val video = VideoView(context)
        root.addView(video, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        val closeButton = ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setBackgroundColor(Color.TRANSPARENT)
            setOnClickListener { ChatMediaUtils.popFragment(this@VideoPreviewFragment) }
        }
        root.addView(closeButton, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        videoView = video
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: return
        val cachedFile = args.getString(CACHE_KEY)?.let { ChatCacheDirUtils.getCachedFile(it) }?.takeIf { it.exists() }
        val uri = cachedFile?.let { Uri.fromFile(it) } ?: args.getString(VIDEO_URI)?.let { Uri.parse(it) } ?: return
        videoView?.apply {
            setMediaController(MediaController(context).also { it.setAnchorView(this) })
            setOnPreparedListener { start() }
            setVideoURI(uri)
        }
    }

    override fun onDestroyView() {
        videoView?.stopPlayback()
        videoView = null
        super.onDestroyView()
    }

    companion object {
        private const val VIDEO_URI = "video_uri_extra_key"
        private const val CACHE_KEY = "cache_key_extra_key"
        private const val DURATION = "duration_extra_key"

        /**
         * duration is the video's length in milliseconds, as the bubble gives it; fileName is the name the video is
         * cached under once downloaded.
         */
        @JvmStatic
        fun newInstance(videoUrl: String, duration: Int, fileName: String?): VideoPreviewFragment =
            VideoPreviewFragment().apply {
                arguments = Bundle().apply {
                    putString(VIDEO_URI, videoUrl)
                    putInt(DURATION, duration)
                    putString(CACHE_KEY, fileName)
                }
            }
    }
}
