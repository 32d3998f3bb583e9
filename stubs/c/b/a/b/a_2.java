// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
package c.b.a.b;

import android.os.Bundle;
import android.util.Log;

// Logging, and reading a store answer
public class a_2 {

    public static void a(String tag, String message) {
        Log.i(tag, message);
    }

    public static void b(String tag, String message) {
        Log.w(tag, message);
    }

    public static int b(Bundle answer, String tag) {
        if (answer == null) {
            b(tag, "Unexpected null bundle received!");
            return 6;
        }
        return answer.getInt("RESPONSE_CODE");
    }

    public static String a(Bundle answer, String tag) {
        return answer == null ? "" : answer.getString("DEBUG_MESSAGE", "");
    }
}
