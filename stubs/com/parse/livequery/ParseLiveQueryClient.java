// Stand-in for the Parse LiveQuery client library (not served; see README), written from its callers and the protocol.
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Declares only these three calls, unlike the library's interface, which also offers disconnect
 * and reconnect.
 */
public interface ParseLiveQueryClient {

    void connectIfNeeded();

    <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query);

    <T extends ParseObject> void unsubscribe(ParseQuery<T> query, SubscriptionHandling<T> subscriptionHandling);
}
