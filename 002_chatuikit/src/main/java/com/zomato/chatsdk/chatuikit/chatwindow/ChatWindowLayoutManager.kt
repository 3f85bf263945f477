/*
 * Grid layout with 12 spans that reads items through the chat window data provider, with
 * predictive item animations turned off.
 */
package com.zomato.chatsdk.chatuikit.chatwindow

import android.content.Context
import com.zomato.ui.atomiclib.utils.rv.helper.SpanLayoutConfigGridLayoutManager

class ChatWindowLayoutManager(context: Context, dataProvider: ChatWindowDataProvider) : SpanLayoutConfigGridLayoutManager(context, 12, dataProvider = dataProvider) {
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
