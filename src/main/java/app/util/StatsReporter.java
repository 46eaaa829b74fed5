/*
 * Sends each analytics event to both MobclickAgent and StatsAgent under the same event id, then
 * writes it to logcat under the tag "statEvent". The pair and map variants attach attributes.
 * Every StatsAgent call passes a fixed category label and a count of 1.
 */
package app.util;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import stats.StatsAgent;

import java.util.HashMap;
import java.util.Map;

public class StatsReporter {

    public static void reportEvent(String eventId) {
        MobclickAgent.onEvent(AppContextHolder.getContext(), eventId);
        StatsAgent.onEvent(AppContextHolder.getContext(), eventId, "常规统计", 1);
        logEvent(eventId, null);
    }

    public static void logEvent(String eventId, Map<String, String> map) {
        // Log line format example: event "open" with map {a=1} gives "open  a = 1  ". A null or
        // empty map logs only the id.
        StringBuilder sb = new StringBuilder();
        sb.append(eventId).append("  ");
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                sb.append(entry.getKey()).append(" = ").append(entry.getValue()).append("  ");
            }
        }
        Log.i("statEvent", sb.toString());
    }

    public static void reportEventPair(String eventId, String pairName, String pairValue) {
        // Wraps a single attribute in a one-entry map, so it takes the same path as
        // reportEventMap.
        Map<String, String> pair = new HashMap<>();
        pair.put(pairName, pairValue);
        reportEventMap(eventId, pair);
    }

    public static void reportEventMap(String eventId, Map<String, String> map) {
        MobclickAgent.onEvent(AppContextHolder.getContext(), eventId, map);
        StatsAgent.onEvent(AppContextHolder.getContext(), eventId, "常规统计", 1, map);
        logEvent(eventId, map);
    }
}
