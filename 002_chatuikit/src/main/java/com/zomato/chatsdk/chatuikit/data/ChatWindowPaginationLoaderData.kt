/*
 * Data for a pagination loader row, carrying an optional gravity.
 */
package com.zomato.chatsdk.chatuikit.data

import android.view.Gravity

data class ChatWindowPaginationLoaderData(val loaderGravity: Gravity?) : ChatWindowData
