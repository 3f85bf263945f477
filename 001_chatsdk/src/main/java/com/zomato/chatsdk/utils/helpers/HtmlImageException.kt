/*
 * Thrown when an HTML image getter meets an unsupported image.
 */
package com.zomato.chatsdk.utils.helpers

class HtmlImageException : Exception("Html.ImageGetter : image not supported")
