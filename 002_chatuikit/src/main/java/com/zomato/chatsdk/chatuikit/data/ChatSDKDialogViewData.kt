/*
 * Carries a dialog's image, title, upload progress, positive and neutral buttons, and a blocking
 * flag that defaults to false.
 */
package com.zomato.chatsdk.chatuikit.data

import androidx.annotation.Keep
import com.zomato.chatsdk.chatuikit.molecules.data.FileUploadProgressViewData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData

import java.io.Serializable

/**
 * This is a plain class, so equality is by reference and no copy method exists.
 */
@Keep
class ChatSDKDialogViewData(
    val image: ImageData? = null,
    val title: TextData? = null,
    val fileUploadProgressViewData: FileUploadProgressViewData? = null,
    val positiveAction: ButtonData? = null,
    val neutralAction: ButtonData? = null,
    val isBlocking: Boolean = false
) : Serializable
