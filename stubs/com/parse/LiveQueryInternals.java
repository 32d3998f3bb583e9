// Stand-in for the Parse LiveQuery client library (not served; see README), written from its callers and the protocol.
// The Parse internals that the client in com.parse.livequery needs.
package com.parse;

import org.json.JSONObject;

public class LiveQueryInternals {

    public static String applicationId() {
        return ParsePlugins.get().applicationId();
    }

    public static String clientKey() {
        return ParsePlugins.get().clientKey();
    }

    // The query's where clause, users and objects as pointers
    public static JSONObject where(ParseQuery<?> query) {
        return (JSONObject) PointerEncoder.get().encode(query.getBuilder().build().constraints());
    }

    public static <T extends ParseObject> T fromJSON(JSONObject json, String className) {
        return ParseObject.fromJSON(json, className, ParseDecoder.get());
    }
}
