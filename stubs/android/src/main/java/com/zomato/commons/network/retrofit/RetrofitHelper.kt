// Stand-in for the outside network and helper kit com.zomato.commons (not served by any registry): written from this project's callers.
package com.zomato.commons.network.retrofit

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.zomato.commons.common.NetworkCommunicator
import com.zomato.commons.network.NetworkConfig
import com.zomato.commons.network.NetworkKitInitializer
import retrofit2.Retrofit
import java.util.concurrent.ConcurrentHashMap

/**
 * Hands out API services of the tags NetworkKitInitializer has set up.
 */
object RetrofitHelper {

    /**
     * Everything one tag was built from, and what it built.
     */
    class TagSetup(
        val context: Context,
        val networkConfig: NetworkConfig,
        val communicator: NetworkCommunicator?,
        val retrofit: Retrofit,
        val thirdPartyRetrofit: Retrofit
    )

    private val setups = ConcurrentHashMap<String, TagSetup>()

    internal fun register(tag: String, setup: TagSetup) {
        setups[tag] = setup
    }

    /**
     * A service on the tag's main client (with its headers, cookies and token refresh).
     */
    fun <T> createRetrofitService(service: Class<T>, tag: String): T = requireSetup(tag).retrofit.create(service)

    /**
     * A service on the tag's plain client, without the tag's headers or auth, for absolute URLs.
     */
    fun <T> createThirdPartyClientService(tag: String, service: Class<T>): T =
        requireSetup(tag).thirdPartyRetrofit.create(service)

    /**
     * Builds the tag again from the config and communicator it was last set up with.
     */
    @VisibleForTesting
    fun initialiseTag(tag: String) {
        val setup = requireSetup(tag)
        NetworkKitInitializer.initializeLibraryWithoutPinning(setup.context, setup.networkConfig, tag, setup.communicator)
    }

    fun isRetrofitInitialised(tag: String): Boolean = setups.containsKey(tag)

    private fun requireSetup(tag: String): TagSetup =
        checkNotNull(setups[tag]) { "Network kit not initialised for tag $tag" }
}
