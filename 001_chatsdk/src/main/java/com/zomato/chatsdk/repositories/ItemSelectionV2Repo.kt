/*
 * Fetches a page from the item-selection service through the base repo's retry-and-refresh
 * wrapper, logs the response, and returns it. It also offers a helper that reads a stepper
 * option's current count, and a serializable holder pairing a message with its selected options.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.FetchPageResponse
import com.zomato.chatsdk.chatcorekit.network.response.StepperActionContent
import com.zomato.chatsdk.chatcorekit.network.response.StepperV2Data
import com.zomato.chatsdk.chatcorekit.network.response.ZiaOptionData
import com.zomato.chatsdk.chatcorekit.network.service.ItemSelectionV2ApiService
import com.zomato.chatsdk.chatsdk.BaseCoroutineRepo
import com.zomato.chatsdk.utils.helpers.trackJumboSuccessLogs
import java.io.Serializable

class ItemSelectionV2Repo(val apiService: ItemSelectionV2ApiService): BaseCoroutineRepo() {

    var options: List<ZiaOptionData>? = null

    suspend fun fetchData(jumboAction: String, jumboPageType: String, jumboPageData: HashMap<String, String>?): ChatCoreBaseResponse<FetchPageResponse>? {
        val response = callWithRetryAndRefresh {
            // A null page-data map is swapped for an empty one, so the service always gets a map.
            apiService.fetchPage(jumboAction = jumboAction, jumboPageType = jumboPageType, jumboPageData = jumboPageData ?: HashMap())
        }
        response.trackJumboSuccessLogs()
        return response
    }

    companion object {
        /**
         * Falls back to 0 when the content is not StepperV2Data, its action content is not
         * StepperActionContent, or currValue is null.
         */
        fun getStepperCurrValue(model: ZiaOptionData) = ((model.content as? StepperV2Data)?.action?.content as? StepperActionContent)?.currValue?: 0
    }

    data class ItemSelectionV2SubmitData(val message: String, val optionList: ArrayList<*>): Serializable


}
