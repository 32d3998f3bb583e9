// Stand-in for the Parse LiveQuery client library (not served; see README), written from its callers and the protocol.
// Speaks the LiveQuery protocol over a websocket (OkHttp): connect, subscribe, events, unsubscribe.
// Handlers are called on the socket's thread, not the main thread.
package com.parse.livequery;

import android.util.Log;

import com.parse.LiveQueryInternals;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class ParseLiveQueryClientImpl implements ParseLiveQueryClient {

    private static final String TAG = "ParseLiveQueryClient";
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final URI uri;
    private final Map<Integer, SubscriptionHandling<?>> subscriptions = new ConcurrentHashMap<>();
    // Messages waiting for the server's "connected"
    private final List<String> pending = new ArrayList<>();
    private WebSocket socket;
    private boolean connected;
    private int requestId;

    public ParseLiveQueryClientImpl(URI uri) {
        this.uri = uri;
    }

    @Override
    public synchronized void connectIfNeeded() {
        if (socket != null) {
            return;
        }
        connected = false;
        socket = HTTP.newWebSocket(new Request.Builder().url(uri.toString().replaceFirst("^ws", "http")).build(), new Listener());
        JSONObject connect = message("connect");
        put(connect, "applicationId", LiveQueryInternals.applicationId());
        put(connect, "clientKey", LiveQueryInternals.clientKey());
        socket.send(connect.toString());
    }

    @Override
    public <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        SubscriptionHandling<T> handling;
        JSONObject subscribe = message("subscribe");
        synchronized (this) {
            handling = new SubscriptionHandling<>(query, ++requestId);
        }
        subscriptions.put(handling.requestId, handling);
        put(subscribe, "requestId", handling.requestId);
        JSONObject queryJson = new JSONObject();
        put(queryJson, "className", query.getClassName());
        put(queryJson, "where", LiveQueryInternals.where(query));
        put(subscribe, "query", queryJson);
        send(subscribe);
        return handling;
    }

    @Override
    public <T extends ParseObject> void unsubscribe(ParseQuery<T> query, SubscriptionHandling<T> subscriptionHandling) {
        if (subscriptionHandling == null || subscriptionHandling.query != query) {
            return;
        }
        subscriptionHandling.active = false;
        JSONObject unsubscribe = new JSONObject();
        put(unsubscribe, "op", "unsubscribe");
        put(unsubscribe, "requestId", subscriptionHandling.requestId);
        send(unsubscribe);
    }

    // A message with the current user's session token, when there is one
    private JSONObject message(String op) {
        JSONObject message = new JSONObject();
        put(message, "op", op);
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null && user.getSessionToken() != null) {
            put(message, "sessionToken", user.getSessionToken());
        }
        return message;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private synchronized void send(JSONObject message) {
        connectIfNeeded();
        if (connected) {
            socket.send(message.toString());
        } else {
            pending.add(message.toString());
        }
    }

    private synchronized void onConnected() {
        connected = true;
        for (String message : pending) {
            socket.send(message);
        }
        pending.clear();
    }

    private synchronized void onClosed() {
        socket = null;
        connected = false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void onMessage(JSONObject message) {
        String op = message.optString("op");
        SubscriptionHandling handling = subscriptions.get(message.optInt("requestId"));
        // A "subscribed" reply matches no case and is dropped here, whereas the library passes it
        // to the subscription's subscribe callback.
        switch (op) {
            case "connected":
                onConnected();
                break;
            case "unsubscribed":
                if (handling != null) {
                    subscriptions.remove(handling.requestId);
                    handling.onUnsubscribed();
                }
                break;
            case "create":
            case "enter":
            case "update":
            case "leave":
            case "delete":
                if (handling != null) {
                    SubscriptionHandling.Event event = SubscriptionHandling.Event.valueOf(op.toUpperCase());
                    ParseObject object = LiveQueryInternals.fromJSON(message.optJSONObject("object"), handling.query.getClassName());
                    handling.onEvent(event, object);
                }
                break;
            // Errors are only logged in this stub, whereas the library also hands them to the
            // subscription's error callbacks.
            case "error":
                Log.w(TAG, message.toString());
                break;
        }
    }

    private class Listener extends WebSocketListener {

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                ParseLiveQueryClientImpl.this.onMessage(new JSONObject(text));
            } catch (JSONException e) {
                Log.w(TAG, "Unreadable message: " + text);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            ParseLiveQueryClientImpl.this.onClosed();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.w(TAG, "Connection failed", t);
            ParseLiveQueryClientImpl.this.onClosed();
        }
    }
}
