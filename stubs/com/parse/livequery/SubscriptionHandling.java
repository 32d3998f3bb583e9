// Stand-in for the Parse LiveQuery client library (not served; see README), written from its callers and the protocol.
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.EnumMap;
import java.util.Map;

/**
 * Offers only per-event and unsubscribe callbacks, unlike the library's class, which also has
 * handleEvents, handleError and handleSubscribe.
 */
public class SubscriptionHandling<T extends ParseObject> {

    public enum Event { CREATE, ENTER, UPDATE, LEAVE, DELETE }

    public interface HandleEventCallback<T extends ParseObject> {
        void onEvent(ParseQuery<T> query, T object);
    }

    public interface HandleUnsubscribeCallback<T extends ParseObject> {
        void onUnsubscribe(ParseQuery<T> query);
    }

    final ParseQuery<T> query;
    final int requestId;
    // False once unsubscribed: no more events are handed on
    volatile boolean active = true;
    private final Map<Event, HandleEventCallback<T>> eventCallbacks = new EnumMap<>(Event.class);
    private HandleUnsubscribeCallback<T> unsubscribeCallback;

    SubscriptionHandling(ParseQuery<T> query, int requestId) {
        this.query = query;
        this.requestId = requestId;
    }

    public SubscriptionHandling<T> handleEvent(Event event, HandleEventCallback<T> callback) {
        eventCallbacks.put(event, callback);
        return this;
    }

    public SubscriptionHandling<T> handleUnsubscribeCallback(HandleUnsubscribeCallback<T> callback) {
        unsubscribeCallback = callback;
        return this;
    }

    void onEvent(Event event, T object) {
        HandleEventCallback<T> callback = eventCallbacks.get(event);
        if (active && callback != null) {
            callback.onEvent(query, object);
        }
    }

    void onUnsubscribed() {
        if (unsubscribeCallback != null) {
            unsubscribeCallback.onUnsubscribe(query);
        }
    }
}
