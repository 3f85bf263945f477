/*
 * The attachment kinds the input offers (camera, gallery, PDF, document, audio, location,
 * contact). The name is what click tracking records.
 */
package com.zomato.chatsdk.chatuikit.molecules.data

enum class AttachmentIcon {
    CAMERA,
    LIBRARY,
    PDF,
    DOC,
    AUDIO,
    LOCATION,
    CONTACT
}
