/*
 * Holds one selectable tag option for a question; selected and mandatory are vars, so these states
 * change on the object itself.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.TagData

import java.io.Serializable

data class RatingTagsData(
    val id: Int,
    val tag: TagData,
    val questionID: Int,
    var selected: Boolean,
    var mandatory: Boolean
) : Serializable
