/*
 * Gives out wrappers over named SharedPreferences. Each preferences instance is cached per name
 * behind a soft reference, so it is reused until the garbage collector clears it and then loaded
 * again.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SpCache {

    /**
     * Keyed by preferences name. A missing key or a cleared reference leads of to call
     * getSharedPreferences again.
     */
    public static Map<String, SoftReference<SharedPreferences>> instances = new HashMap<>();

    public SharedPreferences prefs;

    public SpCache(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Returns a new SpCache on each call, but calls with the same name share the cached
     * preferences while the reference lives.
     */
    public static SpCache of(String name) {
        SharedPreferences p = null;
        if (instances.containsKey(name)) {
            SoftReference<SharedPreferences> ref = instances.get(name);
            if (ref != null) p = ref.get();
        }
        if (p == null) {
            p = AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
            instances.put(name, new SoftReference<SharedPreferences>(p));
        }

        return new SpCache(p);
    }

    public static SpCache global() {
        return of("global");
    }

    public SharedPreferences.Editor editor() {
        return prefs.edit();
    }

    /**
     * apply writes to memory at once and saves to disk in the background, without reporting a
     * failure.
     */
    public void putLong(String key, long value) {
        editor().putLong(key, value).apply();
    }
}
