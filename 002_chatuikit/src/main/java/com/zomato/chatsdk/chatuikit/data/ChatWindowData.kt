/*
 * Marks the items the chat window lays out itself (messages, day headers, the pagination loader),
 * as opposed to snippets placed between them.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

interface ChatWindowData : UniversalRvData
