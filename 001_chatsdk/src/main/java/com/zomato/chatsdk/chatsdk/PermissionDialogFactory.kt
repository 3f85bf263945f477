/*
 * Builds the data for the audio-permission dialog used by PermissionUtils. The isDenied flag picks
 * both the title message from ChatSdkSettings and the primary button's label. The icon, the
 * secondary button and the styling stay the same in both cases, and no message body is set.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.utils.PermissionUtils
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.init.AtomicUiKit

object PermissionDialogFactory {

    @JvmStatic
    fun createPermissionDialogData(isDenied: Boolean): PermissionUtils.PermissionDialogData {

        val iconData = IconData("E967")

        val message = if (isDenied) {
            ChatSdkSettings.audioDeniedMessage
        } else {
            ChatSdkSettings.audioNotGivenMessage
        }

        val titleTextData = TextData(message, ChatColorProvider.getPermissionTextColor())

        // The title is built with ZTextData.create from the chosen message, the default title
        // style, a text color attribute and a color resource. The null arguments leave the other
        // options unset.
        val titleData = ZTextData.create(
            14,
            titleTextData,
            null,
            null,
            null,
            null,
            null,
            R.attr.color_text_primary,
            R.color.sushi_grey_900
        )

        val secondaryButtonTitle =
            AtomicUiKit.getString(R.string.chat_sdk_permission_dialog_secondary_button)

        // Both buttons take the SDK accent color, so they differ only in their labels.
        val secondaryButtonData = ButtonData().apply {
            text = secondaryButtonTitle
            color = ChatUiKit.getAccentColorData()
        }

        // When isDenied is true, the primary button gets its own label, separate from the one used
        // when permission has not been given yet.
        val primaryButtonTitle = if (isDenied) {
            AtomicUiKit.getString(R.string.chat_sdk_permission_dialog_primary_button_is_denied)
        } else {
            AtomicUiKit.getString(R.string.chat_sdk_permission_dialog_primary_button)
        }

        val primaryButtonData = ButtonData().apply {
            text = primaryButtonTitle
            color = ChatUiKit.getAccentColorData()
        }

        return PermissionUtils.PermissionDialogData(
            icon = iconData,
            permissionMessage = titleData,
            primaryButton = primaryButtonData,
            secondaryButton = secondaryButtonData,
            secondaryIcon = null
        )
    }
}
