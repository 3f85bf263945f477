/*
 * Singleton ZMediaKitCommunicator that keeps every default of the interface.
 */
package com.zomato.chatsdk.init

import com.zomato.android.zmediakit.init.ZMediaKitCommunicator

object ZMediaKitCommunicatorImpl : ZMediaKitCommunicator
