/*
 * Static helpers for activity navigation, toasts, user headers and the online cutoff time.
 */
package com.jalritec.me.stranger.chat.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.jalritec.me.stranger.chat.models.user.AppUser;

import java.util.Date;

public class AppUtils {

    // Users active within this time count as online
    public static final long ONLINE_MINUTES = 10;

    public static String headerFor(AppUser user) {
        return user.getUsername();
    }

    public static Date onlineCutoffDate() {
        // ONLINE_MINUTES is long, so the product stays long: 10 × 60 × 1000 = 600000 ms before
        // now.
        return new Date(System.currentTimeMillis() - ONLINE_MINUTES * 60 * 1000);
    }

    public static void openActivity(Activity activity, Class<?> activityClass) {
        activity.startActivity(new Intent(activity, activityClass));
    }

    public static void openActivityWithExtras(Activity activity, Class<?> activityClass,
                                              String key, String value, String key2, String value2) {
        // Both extras are strings; the target reads them by the given keys.
        activity.startActivity(new Intent(activity, activityClass).putExtra(key, value).putExtra(key2, value2));
    }

    public static void showMessage(Activity activity, String message, boolean isError) {
        // Errors stay on screen longer than other messages.
        Toast.makeText(activity, message, isError ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
