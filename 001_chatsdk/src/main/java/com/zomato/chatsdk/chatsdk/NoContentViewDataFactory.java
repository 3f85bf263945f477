/*
 * Builds the data for the two error screens of the chat SDK: a retry screen with a try-again
 * button and a retry-exceeded screen without one. Each screen's message and image come from the
 * parent app through the SDK's init interface when one is registered, and otherwise from this
 * SDK's own resources. Both read shared SDK state, so the init interface should be set before
 * either is called if the parent app's assets are wanted.
 */
package com.zomato.chatsdk.chatsdk;

import android.content.Context;
import android.content.res.Resources;

import com.zomato.chatsdk.R;
import com.zomato.chatsdk.chatcorekit.init.ChatSdkErrorStates;
import com.zomato.chatsdk.chatuikit.data.ChatSDKNoContentViewData;
import com.zomato.chatsdk.chatuikit.init.ChatUiKit;
import com.zomato.chatsdk.init.ChatSdk;
import com.zomato.chatsdk.init.ChatSdkUiCommunicator;
import com.zomato.ui.atomiclib.data.button.ButtonData;
import com.zomato.ui.atomiclib.data.text.TextData;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public final class NoContentViewDataFactory {

    /**
     * The accent-colored try-again button is what the no-content view shows as its action, letting
     * the user retry.
     */
    @NotNull
    public static final ChatSDKNoContentViewData getRetryNoContentData() {
        int stringRes;
        ChatSdk sdk = ChatSdk.INSTANCE;
        ChatSdkUiCommunicator communicator = sdk.getSdkInitInterface();
        // The parent app returns a string resource ID for the SOMETHING_WENT_WRONG state, which is
        // resolved below like the SDK's own fallback ID.
        if (communicator != null) {
            stringRes = communicator.getErrorStringFromParentApp(ChatSdkErrorStates.SOMETHING_WENT_WRONG);
        }
        else {
            stringRes = R.string.chat_sdk_retry_text;
        }

        // ChatSDKUtils resolves the ID into text here, while the retry-exceeded screen resolves
        // its ID itself.
        TextData textData = new TextData(ChatSDKUtils.INSTANCE.getStringResource(stringRes));
        int imageResId = 0;
        ChatSdkUiCommunicator imageCommunicator = sdk.getSdkInitInterface();
        if (imageCommunicator != null) {
            imageResId = imageCommunicator.getDrawableFromParentApp(ChatSdkErrorStates.SOMETHING_WENT_WRONG);
        }
        else {
            imageResId = R.drawable.no_internet_error_state;
        }

        TextData titleData = null;
        ButtonData buttonData = new ButtonData();
        buttonData.setText(ChatSDKUtils.INSTANCE.getStringResource(R.string.chat_sdk_try_again));
        buttonData.setColor(ChatUiKit.INSTANCE.getAccentColorData());
        Unit unit = Unit.INSTANCE;
        return new ChatSDKNoContentViewData(titleData, textData, imageResId, buttonData, null, null);
    }

    /**
     * Has no button, since further retries are not offered, so only the message and image are
     * filled in.
     */
    @NotNull
    public static final ChatSDKNoContentViewData getRetryExceededNoContentData() {
        String errorText = "";
        int stringRes;
        ChatSdk sdk = ChatSdk.INSTANCE;
        ChatSdkUiCommunicator communicator = sdk.getSdkInitInterface();
        if (communicator != null) {
            stringRes = communicator.getErrorStringFromParentApp(ChatSdkErrorStates.RETRY_EXCEEDED);
        }
        else {
            stringRes = R.string.chat_sdk_retry_exceeded_text;
        }

        // The context held weakly by ContextHolder is preferred, and the application context is
        // used when that reference was never set or has been cleared.
        Context context = null;
        WeakReference<Context> contextRef = ContextHolder.contextRef;
        if (contextRef != null) {
            context = contextRef.get();
        }

        if (context == null) {
            context = sdk.getApplicationContext();
        }

        // When no context is available, errorText keeps its initial value and the screen shows
        // only the image.
        Resources resources = context != null ? context.getResources() : null;
        if (resources != null) {
            String resolvedText;
            resolvedText = resources.getString(stringRes);
            if (resolvedText != null) {
                errorText = resolvedText;
            }
        }
        // The parent app's RETRY_EXCEEDED drawable wins, and ncv_something_went_wrong is the
        // fallback.
        int imageResId = 0;
        ChatSdkUiCommunicator imageCommunicator = sdk.getSdkInitInterface();
        if (imageCommunicator != null) {
            imageResId = imageCommunicator.getDrawableFromParentApp(ChatSdkErrorStates.RETRY_EXCEEDED);
        }
        else {
            imageResId = R.drawable.ncv_something_went_wrong;
        }
        int uiSetup = imageResId;

        ChatSDKNoContentViewData data = new ChatSDKNoContentViewData(
                null,
                new TextData(errorText),
                uiSetup,
                null,
                null,
                null
        );

        return data;
    }

}
