/*
 * Holds a selected document's URI, media metadata, display file name and icon as one immutable
 * Serializable value, all fields nullable.
 */
package com.zomato.chatsdk.repositories.data

import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

data class DocumentSelectData(
    val mediaUri: String?,
    val metaData: MediaMetaData?,
    val fileName: TextData?,
    val fileIcon: IconData?) : Serializable
