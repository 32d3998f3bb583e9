/*
 * Static helpers that tint an activity's status bar from a color resource and switch its icons to
 * the dark style.
 */
package com.jalritec.me.stranger.chat.ui;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;

public class UiUtils {

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    // Dark status bar icons, readable on the light status bar
    public static void setupWindow(Activity activity) {
        // Replaces all system UI flags with this single one.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
