/*
 * ViewModel that forwards download requests to a DownloadVMImpl built from the given
 * MediaDownloader. Its nested factory lets a ViewModelProvider construct it with that dependency.
 */
package com.zomato.chatsdk.chatsdk

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zomato.chatsdk.viewmodels.DownloadVMImpl

class DownloadViewModel(repo: MediaDownloader): ViewModel() {

    val downloadImpl = DownloadVMImpl(repo)

    fun download(
        path: String,
        url: String?,
        fileName: String?,
        shouldCache: Boolean,
        showProgress: Boolean,
        forceRefresh: Boolean
    ) {
        // All six arguments are passed through in the same order; any caching, progress and
        // refresh handling happens in DownloadVMImpl.
        downloadImpl.downloadMediaAndCache(
            path,
            url,
            fileName,
            shouldCache,
            showProgress,
            forceRefresh
        )
    }

    class DownloadViewModelFactory(private val repo: MediaDownloader): ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is ignored and a DownloadViewModel is always returned, so this factory should
         * only be asked for that class.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val type = DownloadViewModel(repo)
            @Suppress("UNCHECKED_CAST")
            return type as T
        }
    }
}
