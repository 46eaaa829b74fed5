// Stand-in for the GroMore (Pangle mediation) SDK entry point GMMediationAdSdk. There is no ad server:
// initialize() makes the (empty, local) config "loaded" at once, and every ad load then reports no fill.
package com.bytedance.msdk.api.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GMMediationAdSdk {
    private static GMAdConfig config;
    private static final List<GMSettingConfigCallback> callbacks = new ArrayList<>();

    public static synchronized void initialize(Context context, GMAdConfig adConfig) {
        config = adConfig;
        List<GMSettingConfigCallback> waiting = new ArrayList<>(callbacks);
        for (GMSettingConfigCallback callback : waiting) {
            callback.configLoad();
        }
    }

    /** True once initialize has run: the config is then loaded. */
    public static synchronized boolean configLoadSuccess() {
        return config != null;
    }

    /** The callback runs when initialize loads the config; callers register only while it is not loaded. */
    public static synchronized void registerConfigCallback(GMSettingConfigCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static synchronized void unregisterConfigCallback(GMSettingConfigCallback callback) {
        callbacks.remove(callback);
    }
}
