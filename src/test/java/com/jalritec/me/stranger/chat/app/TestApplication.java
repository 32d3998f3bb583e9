/*
 * Runs the app's own Application start-up under Robolectric, granting INTERNET and
 * ACCESS_NETWORK_STATE on its shadow before super.onCreate, so checks made during start-up already
 * find them held.
 */
package com.jalritec.me.stranger.chat.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

// Robolectric's application (robolectric.properties): grants what the manifest asks for before the app starts,
// as installing the app would
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
