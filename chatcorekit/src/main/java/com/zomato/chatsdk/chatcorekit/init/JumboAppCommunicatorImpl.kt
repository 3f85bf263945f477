/*
 * The SDK's side of the analytics library, given to Jumbo.initialize.
 */
package com.zomato.chatsdk.chatcorekit.init

import com.library.zomato.jumbo2.JumboAppCommunicator

object JumboAppCommunicatorImpl : JumboAppCommunicator
