/*
 * Holds the display content for a share-location screen: an optional button, a bottom title and
 * placeholder text. The three are compared and hashed together, and the object is Serializable so
 * it can be passed as a whole.
 */
package com.zomato.chatsdk.repositories.data

import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

class ShareLocationFragmentData(
    val shareLocationButton: ButtonData?,
    val bottomTitle: TextData?,
    val placeholderText: TextData?
) : Serializable {

    override fun toString(): String {
        // parentMessageId is always reported as null
        return "ShareLocationFragmentData(" +
                "parentMessageId=null, " +
                "shareLocationButton=$shareLocationButton, " +
                "bottomTitle=$bottomTitle, " +
                "placeholderText=$placeholderText" +
                ")"
    }

    override fun hashCode(): Int {
        // hashCode() called on a nullable value uses Kotlin's Any?.hashCode(), which returns 0 for
        // null. Missing parts therefore add 0, the same as the ?: 0 pattern used in the other
        // classes.
        var result = shareLocationButton.hashCode()
        result = result * 31 + bottomTitle.hashCode()
        result = result * 31 + placeholderText.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareLocationFragmentData) return false
        // A null button equals only another null button, and the same rule applies to the two text
        // fields.
        if (shareLocationButton != other.shareLocationButton) return false
        if (bottomTitle != other.bottomTitle) return false
        if (placeholderText != other.placeholderText) return false
        return true
    }
}
