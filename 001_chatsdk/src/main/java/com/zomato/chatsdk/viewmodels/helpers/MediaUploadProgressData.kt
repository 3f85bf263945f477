/*
 * Progress of the form attachment uploads shown in the ticket submit popup: how many files are
 * uploaded out of the total, and whether the uploads stopped short so a retry is offered.
 */
package com.zomato.chatsdk.viewmodels.helpers

data class MediaUploadProgressData(
    val uploadedCount: Int,
    val totalCount: Int,
    var hasError: Boolean
)
