/*
 * Exposes handleChatActions as a two-argument Kotlin function bound to one fragment. The
 * superclass arguments give the arity, bound receiver, owner class, method name, JVM descriptor
 * and flags, which the Kotlin runtime uses to describe and compare the reference.
 */
package com.zomato.chatsdk.activities.fragments

import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.repositories.data.ActionOrigin
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference to ChatMainWindowFragment.handleChatActions bound to a fragment instance.
 */
internal class ChatActionsFunctionReference(
    ctx: ChatMainWindowFragment
) : FunctionReferenceImpl(
    2,
    ctx,
    ChatMainWindowFragment::class.java,
    "handleChatActions",
    "handleChatActions(Ljava/util/List;Lcom/zomato/chatsdk/repositories/data/ActionOrigin;)V",
    0
), Function2<List<ChatBaseAction?>, ActionOrigin, Unit> {
    /**
     * Calls the method directly on the bound receiver instead of going through reflection.
     */
    override fun invoke(p1: List<ChatBaseAction?>, p2: ActionOrigin) {
        (receiver as ChatMainWindowFragment).handleChatActions(p1, p2)
    }
}
