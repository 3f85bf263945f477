// Stand-in for the outside media kit com.zomato.android.zmediakit (not served by any registry): written from this project's callers.
package com.zomato.android.zmediakit.init

import android.app.Application

/**
 * Holds the application and the host's communicator for the media kit's screens.
 */
object ZMediaKit {

    var application: Application? = null
        private set

    var communicator: ZMediaKitCommunicator? = null
        private set

    /**
     * A null communicator keeps the one set before.
     */
    fun initialize(context: Application, communicator: ZMediaKitCommunicator?) {
        application = context
        communicator?.let { this.communicator = it }
    }

    fun isCommunicatorInitialised(): Boolean = communicator != null
}
