/*
 * How a feedback rating row marks the chosen rating: emoji highlights only the chosen item, star
 * also highlights every item before it. The lower-case names match the form's selectionType
 * value "star".
 */
package com.zomato.chatsdk.utils.helpers

enum class FeedbackSelectionTypes {
    emoji,
    star
}
