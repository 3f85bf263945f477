// Stand-in for the outside snippet-commons UI kit com.zomato.ui.init (not served by any registry): written from this project's callers.
package com.zomato.ui.init

import android.app.Application
import com.zomato.ui.atomiclib.init.AtomicUiKit

/**
 * Holds the snippet kit's setup: the application, the host bridge, the parsing config and the
 * network tag its snippets call APIs under. Null before initialize. Initialising it also sets up
 * the UI kit with the same application and bridge.
 */
object SnippetCommonsUIKit {

    var application: Application? = null
        private set

    var bridgeProvider: SnippetCommonsUIKitBridgeProvider? = null
        private set

    var config: SnippetCommonsKitConfig? = null
        private set

    var networkTag: String? = null
        private set

    fun initialize(
        application: Application,
        bridge: SnippetCommonsUIKitBridgeProvider,
        config: SnippetCommonsKitConfig,
        tag: String
    ) {
        this.application = application
        this.bridgeProvider = bridge
        this.config = config
        this.networkTag = tag
        AtomicUiKit.initialize(application, bridge)
    }
}
