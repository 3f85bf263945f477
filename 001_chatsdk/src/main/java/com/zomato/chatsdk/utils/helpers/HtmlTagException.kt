/*
 * Thrown when an HTML tag handler meets an unsupported tag.
 */
package com.zomato.chatsdk.utils.helpers

class HtmlTagException: Exception("Html.TagHandler : Tag not supported")
