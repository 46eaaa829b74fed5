/*
 * Wraps SharedPreferences files opened through AppContext.context. Each file is cached by name
 * behind a SoftReference, so an opened file is reused until the garbage collector clears the
 * reference. Every getPreferences call returns a new wrapper around the cached or freshly opened
 * instance.
 */
package app.net.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.session.AppContext;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class PreferenceHelper {
    public static Map<String, SoftReference<SharedPreferences>> cache = new HashMap<>();
    public SharedPreferences preferences;

    public PreferenceHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferenceHelper getPreferences(String name) {
        SharedPreferences sharedPreferences = null;
        // A cleared reference gives null. That falls through to reopening the file and replacing
        // the cache entry.
        if (cache.containsKey(name)) {
            SoftReference<SharedPreferences> sharedPreferencesSoftReference = cache.get(name);
            if (sharedPreferencesSoftReference != null) {
                sharedPreferences = sharedPreferencesSoftReference.get();
            }
        }
        if (sharedPreferences == null) {
            sharedPreferences = AppContext.context.getSharedPreferences(name, Context.MODE_PRIVATE);
            cache.put(name, new SoftReference<>(sharedPreferences));
        }

        return new PreferenceHelper(sharedPreferences);
    }

    public static PreferenceHelper getGlobal() {
        return getPreferences("global");
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }
    public void putInt(String key, int value){
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getInt already sees the new value.
        edit().putInt(key, value).apply();
    }
    public int getInt(String key, int defaultVal){
        return preferences.getInt(key, defaultVal);
    }
}
