/*
 * Process-wide setup: keeps the single Application instance for static access and connects the
 * Parse SDK to the server named in string resources. getInstance returns null until onCreate has
 * run.
 */
package com.jalritec.me.stranger.chat.app;

import com.jalritec.me.stranger.chat.R;
import com.jalritec.me.stranger.chat.models.user.AppUser;
import com.parse.Parse;
import com.parse.ParseObject;

import app.models.Interaction;

public class Application extends android.app.Application {

    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered before Parse.initialize so users and Interaction rows come back as AppUser
        // and Interaction.
        ParseObject.registerSubclass(AppUser.class);
        ParseObject.registerSubclass(Interaction.class);
        // Settings: the Parse server this app talks to
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
