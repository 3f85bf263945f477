/*
 * Contract for a coroutine-backed upload manager: callers enqueue media uploads, observe results
 * as string and upload-data pairs through LiveData, and read or replace the ticket forms held
 * alongside. The running upload job is exposed and may be null.
 */
package com.zomato.chatsdk.chatsdk;

import androidx.lifecycle.LiveData;

import com.zomato.chatsdk.chatcorekit.network.response.MediaFileUploadData;
import com.zomato.chatsdk.chatcorekit.network.response.TicketFormData;
import com.zomato.chatsdk.repositories.data.UploadMediaQueueData;

import java.util.List;

import kotlin.Pair;

import kotlinx.coroutines.Job;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChatUploadManager extends CoroutineScopeCallback {
	@Nullable
	Job getUploadJob();
	
	@NotNull
	LiveData<Pair<String, MediaFileUploadData>> getMediaUploads();
	
	@Nullable List<TicketFormData> getTicketForms();
	
	void setTicketForms(@Nullable List<TicketFormData> value);
	
	void enqueueUpload(@NotNull UploadMediaQueueData uploadMediaQueueData);
}
