/*
 * Common type of the data shown by Zia (bot) bubbles: the bubble itself and its interactive
 * children.
 */
package com.zomato.chatsdk.chatuikit.data

interface ZiaBaseUIData
