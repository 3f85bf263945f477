/*
 * Decides whether the chat SDK should draw in dark mode by combining three signals read on every
 * call.
 */
package com.zomato.chatsdk.chatsdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatDelegate;

import com.zomato.chatsdk.init.ChatSdk;
import com.zomato.chatsdk.init.DarkModeToggleInterface;

public final class DarkModeChecker {
    /**
     * Returns true if any one holds: AppCompat forces night mode, the parent app's init interface
     * enables dark mode, or the app follows the system and the system configuration is in night
     * mode.
     */
    public static boolean isDarkModeActive() {
        // Night mode forced on
        boolean nightModeForced = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
        ChatSdk sdk = ChatSdk.INSTANCE;
        Context context = sdk.getApplicationContext();
        Resources resources = context != null ? context.getResources() : null;
        boolean systemNightMode = false;
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            // System is in night mode and the app follows the system setting
            if (configuration != null && (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                systemNightMode = true;
            }
        }

        DarkModeToggleInterface toggleInterface = sdk.getSdkInitInterface();
        // A missing init interface counts as disabled rather than throwing.
        boolean enabledByParentApp = toggleInterface != null && toggleInterface.isDarkModeEnabled();

        // For example, when the parent app enables dark mode while AppCompat follows a system set
        // to light, the result is still true.
        return nightModeForced || enabledByParentApp || systemNightMode;
    }
}
