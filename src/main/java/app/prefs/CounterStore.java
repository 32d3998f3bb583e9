/*
 * Writes integers to the private application_preferences file; preferences is fetched on each
 * putInt, so it is null before the first write, and apply saves in the background.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class CounterStore {

    public Context context;
    public SharedPreferences preferences;

    public CounterStore(Context context) {
        this.context = context;
    }

    public void putInt(String key, int value) {
        preferences = context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
        preferences.edit().putInt(key, value).apply();
    }
}
