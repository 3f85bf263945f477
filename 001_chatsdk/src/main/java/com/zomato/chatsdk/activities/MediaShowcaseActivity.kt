/*
 * Lists chat attachments passed in through the intent and lets the user preview, open or download
 * each one. onCreate sets up the header, a vertical list with a single GenericAttachmentViewVR
 * renderer, and a DownloadViewModel backed by a MediaDownloader. It then rebuilds the incoming
 * items so that each item's index is its position in the list. Clicks and cache lookups come back
 * through the GenericAttachmentViewInteraction callbacks, and downloads run through the view
 * model. observeDownloadStatus matches each status update to a row by that index and clears the
 * row's downloading flag.
 */
package com.zomato.chatsdk.activities

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.ChatHeaderData
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiService
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.ChatBaseActivity
import com.zomato.chatsdk.chatsdk.ChatItemDecoration
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.DownloadViewModel
import com.zomato.chatsdk.chatsdk.MediaDownloader
import com.zomato.chatsdk.chatsdk.NavigationHelper
import com.zomato.chatsdk.chatsdk.VideoPreviewFragment
import com.zomato.chatsdk.chatuikit.data.CacheBubbleData
import com.zomato.chatsdk.chatuikit.helpers.MediaType
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.GenericAttachmentView
import com.zomato.chatsdk.chatuikit.molecules.data.ChatGenericMediaData
import com.zomato.chatsdk.chatuikit.rv.renderers.GenericAttachmentViewVR
import com.zomato.chatsdk.utils.ChatCacheDirUtils
import com.zomato.chatsdk.utils.helpers.openFile
import com.zomato.chatsdk.utils.helpers.startExpandedImageActivity
import com.zomato.commons.network.retrofit.RetrofitHelper
import com.zomato.lifecycle.observeNullable
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import java.io.File

class MediaShowcaseActivity : ChatBaseActivity(), GenericAttachmentView.GenericAttachmentViewInteraction {

    var recyclerView: RecyclerView? = null
    var adapter: UniversalAdapter? = null

    var viewModel: DownloadViewModel? = null

    override fun getScreenName(): String = "MEDIA_SHOWCASE_ACTIVITY"

    override fun shouldShowHeader(): Boolean = true

    override fun setupLayout() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_email_attachments_showcase_activity)
        recyclerView = findViewById(R.id.rv)
        toolbar = findViewById(R.id.appbar_layout_tool_bar)
        appBarLayout = findViewById(R.id.appBarLayout)
        setFitSystemWindowsForViews(fitSystemWindows = true, views = arrayListOf(toolbar))

        // fragment_holder is also the container that video previews are added to in
        // onMediaBubbleImageClicked.
        handleInsets(
            parentView = findViewById<FrameLayout>(R.id.parent_layout),
            header = appBarLayout,
            fragmentContainer = findViewById<FrameLayout>(R.id.fragment_holder)
        )

        // A missing extra falls back to an empty title rather than a null one.
        val headerText = intent?.extras?.getString("HEADER_TEXT") ?: ""
        bindHeader(ChatHeaderData(TextData(headerText), null, null, null))
        setHeaderVisible(true)
        recyclerView?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val viewRenderer = GenericAttachmentViewVR(this)
        adapter = UniversalAdapter(mutableListOf(viewRenderer))
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(ChatItemDecoration())
        val mediaDownloader = MediaDownloader(
            RetrofitHelper.createThirdPartyClientService(
                "CHAT", ChatCoreApiService::class.java
            )
        )
        // ViewModelProvider keeps one DownloadViewModel for this activity across configuration
        // changes, so the factory and its downloader are only used when the view model is first
        // created.
        viewModel = ViewModelProvider(
            this,
            DownloadViewModel.DownloadViewModelFactory(mediaDownloader)
        )[DownloadViewModel::class.java]

        // Bind
        val data = intent.extras?.getSerializable("ATTACHMENT_DATA") as? List<ChatGenericMediaData>
        // Each item is copied with index set to its position as a string, so the third item gets
        // "2". updateDownloadStatus finds rows by this index. defaultState is forced to true. If
        // the extra is absent or is not a list, newList is null and the adapter stays empty.
        val newList = data?.mapIndexed { i, it ->
            ChatGenericMediaData(
                index = i.toString(),
                mediaType = it.mediaType,
                icon = it.icon,
                fileName = it.fileName,
                isDownloading = it.isDownloading,
                defaultState = true,
                path = it.path,
                key = it.key
            )
        }
        newList?.let { adapter?.setItems(it) }
        observeDownloadStatus()
    }

    /**
     * Videos open in a VideoPreviewFragment stacked over fragment_holder and added to the back
     * stack, so back removes the preview. Every other media type opens ExpandedImageActivity,
     * passing the clicked view and transition name for the shared-element animation.
     */
    override fun onMediaBubbleImageClicked(
        url: String,
        view: View?,
        transitionName: String,
        mediaType: MediaType,
        name: String?
    ) {
        if (mediaType == MediaType.VIDEO) {
            val video = VideoPreviewFragment.newInstance(
                videoUrl = url,
                duration = 0,
                fileName = name
            )
            supportFragmentManager.beginTransaction().run {
                add(R.id.fragment_holder, video)
                addToBackStack(null)
            }.commit()
        } else {
            startExpandedImageActivity(view, url, transitionName)
        }
    }

    /**
     * A non-null path is resolved inside the temp directory, and without one the file comes from
     * the chat cache by key. Both branches do nothing once the activity is finishing or destroyed.
     */
    override fun onDocTypeItemClicked(cachedKey: String, path: String?) {
            if (path != null) {
                this.takeIf { !isFinishing && !isDestroyed }?.let {
                    it.openFile(
                        file = File("${NavigationHelper.getTempDirectory()}${File.separator}${path}")
                    )
                }
            } else {
                this.takeIf { !isFinishing && !isDestroyed }?.let {
                    ZChatSDKLogger.trackJumboLogs(
                        eventName = "PDF_VIEW_REQUESTED",
                        trackerData = hashMapOf(Pair("fileName", cachedKey))
                    )
                    it.openFile(
                        ChatCacheDirUtils.getCachedFile(cachedKey))
                }
            }
        }

    /**
     * A cache hit returns (cachedPath, false). With auto download enabled, a download starts and
     * (null, true) is returned to report it. Otherwise the result is (null, false).
     */
    override fun checkMediaInCacheAndRequestDownload(
        cacheData: CacheBubbleData,
        filterType: String?
    ): Pair<String?, Boolean>? {
        val inCache = viewModel?.downloadImpl?.getCachedFilePath(cacheData.key)
        if (inCache != null) {
            return Pair(inCache, false)
        }

        if (ChatSdkSettings.docAutoDownloadEnabled) {
            // The arguments match those used in downloadMediaAndCache, so automatic and manual
            // downloads are requested the same way.
            viewModel?.download(cacheData.path, cacheData.key, filterType, true, false, false)
            return Pair(first = null, second = true)
        }
        return Pair(null, false)
    }

    override fun downloadMediaAndCache(
        filterType: String?,
        path: String,
        key: String?,
    ) {
        viewModel?.download(path, key, filterType, true, false, false)
    }

    /**
     * Returns null when the view model is missing or the key is not cached.
     */
    override fun checkMediaInCache(key: String): String? {
        return viewModel?.downloadImpl?.getCachedFilePath(key)
    }

    fun observeDownloadStatus() {
        // The observer is bound to this activity's lifecycle, so updates stop once it is
        // destroyed.
        viewModel?.downloadImpl?.downloadResult?.observeNullable(this) {
            updateDownloadStatus(this, it)
        }
    }

    /**
     * In each update, first.first is the file id, compared with the item index set in onCreate,
     * and first.second is the downloaded path. The second element of the outer pair is not read. A
     * null path shows a retry toast, but the matching row still has its downloading flag cleared.
     */
    private fun updateDownloadStatus(
        activity: MediaShowcaseActivity,
        it: Pair<Pair<String?, String?>, Any?>,
    ) {
        val path = it.first.second
        val fileId =
            it.first.first
        if (path == null) {
            activity.showToast(ChatUiKit.getString(R.string.chat_sdk_retry_toast))
        }
        // indexOfFirst yields -1 when no row carries this id, and the index > -1 check below skips
        // that case.
        val itemIndex = activity.adapter?.items?.indexOfFirst { item ->
            (item as? ChatGenericMediaData)?.let { media -> media.index == fileId } ?: false
        }
        itemIndex?.let { index ->
            if (index > -1) {
                // getSafely is used to read the row even though the index came from the same list.
                val data = activity.adapter?.items.getSafely(index) as? ChatGenericMediaData
                data?.let { media ->
                    media.isDownloading = false
                    activity.adapter?.updateItem(
                        index,
                        media
                    )
                }
            }
        }
    }

    companion object {
        /**
         * JvmField exposes counter to Java callers as a plain static field, without getter or
         * setter methods.
         */
        @JvmField
        var counter: Int = 0
    }
}
