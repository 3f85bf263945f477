/*
 * Supplies a base activity that renders a chat header inside the toolbar and routes no-content,
 * loader, retry and downtime states to a ChatSDKNoContentView. Header data from the network is
 * mapped into ChatHeaderType1Data and bound to a view holder that is inflated lazily on the first
 * bind, so the toolbar must be set by then. App bar visibility changes are logged only when they
 * differ from the last recorded state, and subclasses can keep the header hidden through
 * shouldShowHeader. Error and retry updates are handed to ChatErrorStateHelper with this activity
 * as the host.
 */
package com.zomato.chatsdk.chatsdk

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.ChatHeaderData
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatuikit.data.ActionableIcon
import com.zomato.chatsdk.chatuikit.data.ChatHeaderType1Data
import com.zomato.chatsdk.chatuikit.data.ChatSDKNoContentViewData
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import java.lang.ref.WeakReference

abstract class ChatBaseActivity :
    BaseChatActivity(),
    ChatHeaderType1VH.ChatHeaderType1Interaction,
    ChatNoContentViewHost {
    /**
     * The app bar is hidden by showNoContentView and shown or hidden by setHeaderVisible; while it
     * is null, those calls change nothing on screen.
     */
    @JvmField var appBarLayout: AppBarLayout? = null
    var toolbar: Toolbar? = null
    @JvmField var noContentView: ChatSDKNoContentView? = null

    /**
     * Holds the last visibility passed to setHeaderVisible, which is compared with the next
     * request so that an event is logged only on a change; it starts false, so a first call with
     * true logs the shown event.
     */
    @JvmField
    protected var headerVisible: Boolean = false
    /**
     * Counts clearContent calls, and only this class can change it.
     */
    var refreshCount: Int = 0
        private set

    final override fun getAppBarLayout(): AppBarLayout? = appBarLayout

    final override fun getNoContentView(): ChatSDKNoContentView? = noContentView

    final override fun getFailureCount(): Int = refreshCount

    /**
     * Built on first access from bindHeader or showHeader, inflating the header into whatever
     * toolbar is set at that moment.
     */
    private val headerViewHolder: ChatHeaderType1VH by lazy {
        inflateHeader(this)
    }

    protected var loaded: Boolean = false

    open fun getAnalyticsTag(): String? = null

    companion object {
        fun inflateHeader(activity: ChatBaseActivity): ChatHeaderType1VH {
            val view = LayoutInflater
                .from(activity)
                .inflate(R.layout.layout_header_type1, activity.toolbar, true)
            return ChatHeaderType1VH(view, activity)
        }
    }

    abstract fun setupLayout()

    abstract fun shouldShowHeader(): Boolean

    fun bindHeader(chatHeaderData: ChatHeaderData) = headerViewHolder.bind(
        ChatHeaderType1Data(
            title = chatHeaderData.title,
            subtitle = chatHeaderData.subtitle,
            userImage = chatHeaderData.profileImage,
            rightIcons = chatHeaderData.rightIcons?.map { ActionableIcon(it.icon, it.iconAction) }.orEmpty(),
            bottomRadius = chatHeaderData.bottomRadius,
            topRadius = chatHeaderData.topRadius,
            tagData = chatHeaderData.tagData,
            rightButton = chatHeaderData.rightButton,
            leftIconData = chatHeaderData.leftIconData,
            bgLottieData = chatHeaderData.bgLottieData
        )
    )

    override fun onRightIconClicked(data: Any?, reference: WeakReference<View>?) {}

    final override fun clearContent() {
        // Only increments the counter; no view is cleared here.
        refreshCount++
    }

    final override fun showHeader(headerData: ChatHeaderData) = headerViewHolder.bind(
        ChatHeaderType1Data(
            title = headerData.title,
            subtitle = headerData.subtitle,
            userImage = headerData.profileImage,
            rightIcons = headerData.rightIcons?.map { ActionableIcon(it.icon, it.iconAction) }.orEmpty(),
            bottomRadius = headerData.bottomRadius,
            topRadius = headerData.topRadius,
            tagData = headerData.tagData,
            rightButton = headerData.rightButton,
            leftIconData = headerData.leftIconData,
            bgLottieData = headerData.bgLottieData
        )
    )

    final override fun showNoContentView(retryLayoutData: ChatSDKNoContentViewData) {
        noContentView?.setData(retryLayoutData)
    }

    final override fun isLoaderVisible(): Boolean {
        val progressBarVisible = noContentView?.getProgressBarVisibility() ?: false
        return progressBarVisible
    }

    final override fun setLoaderVisible(isVisible: Boolean) {
        noContentView?.setProgressBarVisibility(isVisible)
    }

    final override fun prepareErrorLayout() {
        loaded = true
    }

    final override fun updateErrorState(
        errorStatePreviouslyAvailable: Boolean,
        errorStateAvailableNow: Boolean
    ) {
        ChatNoContentViewHost.ChatErrorStateHelper.showDowntimeState(
            this,
            errorStatePreviouslyAvailable,
            errorStateAvailableNow
        )
    }

    final override fun setRetryState(isRetryVisible: Boolean, wasRetryVisible: Boolean) {
        ChatNoContentViewHost.ChatErrorStateHelper.updateRetryVisibility(
            this,
            isRetryVisible,
            wasRetryVisible
        )
    }

    final override fun notifyStateChanged() {
        ChatNoContentViewHost.ChatErrorStateHelper.updateLoaderVisibility(
            this,
            false
        )
    }

    /**
     * The names CallbackActivity uses for the header's visibility and data.
     */
    val isHeaderVisible: Boolean get() = headerVisible

    fun setHeaderVisibility(shouldBeVisible: Boolean) = setHeaderVisible(shouldBeVisible)

    fun setHeaderData(chatHeaderData: ChatHeaderData) = bindHeader(chatHeaderData)

    fun setHeaderVisible(shouldBeVisible: Boolean) {
        trackHeaderVisibility(
            shouldBeVisible,
            headerVisible,
            appBarLayout,
            "ACTIVITY_HEADER_VISIBLE",
            "ACTIVITY_HEADER_GONE",
            hashMapOf("screen_name" to getScreenName())
        )
        // Assigned after tracking, so trackHeaderVisibility compares the request with the previous
        // state rather than with itself.
        headerVisible = shouldBeVisible
    }

    final override fun getPageType(): String = "BaseChatSDKActivity"

    open fun showNoContentView() {
        noContentView?.visibility = View.VISIBLE
        // The app bar is hidden so the no-content view is the only content, and the helper then
        // shows the loader.
        appBarLayout?.visibility = View.GONE
        ChatNoContentViewHost.ChatErrorStateHelper.updateLoaderVisibility(
            this,
            true
        )
    }

    /**
     * Logs an event when the visibility changes and applies it to the view,
     * which stays gone whenever the header should not be shown.
     */
    fun trackHeaderVisibility(
        shouldBeVisible: Boolean,
        wasVisible: Boolean,
        view: View?,
        shownEventName: String,
        hiddenEventName: String,
        attributes: HashMap<String, String>?
    ) {
        // Example: wasVisible false and shouldBeVisible true logs shownEventName, while two calls
        // in a row with true log only once.
        if (wasVisible != shouldBeVisible) {
            ZChatSDKLogger.trackJumboLogs(if (shouldBeVisible) shownEventName else hiddenEventName,
                attributes)
        }
        view?.visibility = if (shouldBeVisible) View.VISIBLE else View.GONE
        // Runs after the visibility is applied, so a subclass that disallows the header keeps it
        // gone even though the shown event may already have been logged.
        if (!shouldShowHeader()) {
            view?.visibility = View.GONE
        }
    }
}
