/*
 * Seeds and clears backend data over the REST API, bypassing the app entirely, so each test
 * controls exactly which users and interactions exist, and lets tests poll for results that arrive
 * asynchronously.
 */
package com.jalritec.me.stranger.chat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

// The local Parse server (server/), reached with its master key, and waiting on the main looper
public class Backend {

    public static final String PASSWORD = "password";

    public static JSONObject call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "appId");
        connection.setRequestProperty("X-Parse-Master-Key", "masterKey");
        connection.setRequestProperty("Content-Type", "application/json");
        // A body is sent only for POST; GET and DELETE calls pass null and open no output stream.
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status of 400 or more reads the error stream and throws with method, path and server
        // reply, so a failed setup step fails the test at once.
        boolean ok = connection.getResponseCode() < 400;
        try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!ok) {
                throw new IllegalStateException(method + " " + path + ": " + answer);
            }
            return new JSONObject(answer);
        }
    }

    public static void reset() throws Exception {
        // Interactions first, then sessions, then users, each emptied through the purge endpoint.
        for (String className : new String[] {"Interaction", "_Session", "_User"}) {
            call("DELETE", "purge/" + className, null);
        }
    }

    // A new user; its objectId
    public static String user(String name) throws Exception {
        // The JSON is assembled by concatenation, so names must contain no quotes or backslashes.
        return call("POST", "users", "{\"username\":\"" + name + "\",\"password\":\"" + PASSWORD + "\"}").getString("objectId");
    }

    public static JSONObject fetchUser(String id) throws Exception {
        return call("GET", "users/" + id, null);
    }

    public static String interaction(String fromId, String toId, String type, String messageType, boolean read) throws Exception {
        // Users are stored as _User pointers; read is written as a bare JSON boolean.
        return call("POST", "classes/Interaction", "{\"fromUser\":" + pointer(fromId) + ",\"toUser\":" + pointer(toId)
                + ",\"type\":\"" + type + "\",\"messageType\":\"" + messageType + "\",\"read\":" + read + "}").getString("objectId");
    }

    private static String pointer(String userId) {
        return "{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + userId + "\"}";
    }

    // Runs the main looper until the condition holds (10 s at most)
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Each round advances the paused main looper by 50 ms to run posted callbacks, then
            // sleeps 20 ms of real time so network threads progress; the condition is checked
            // after every advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out waiting");
    }
}
