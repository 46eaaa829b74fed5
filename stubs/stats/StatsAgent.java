// Stand-in for the in-house statistics SDK (StatsAgent, also named VendorSdk / StatSdk in the code). There is
// no statistics server: it keeps its settings and logs each event (when debug mode is on); nothing is sent.
package stats;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatsAgent {
    private static final String TAG = "StatsAgent";
    private static String channel;
    private static boolean debugMode;

    public static void preInit(Context context, boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context, String channelName, boolean autoStart) {
        channel = channelName;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void start(Activity activity, boolean start) {
        if (debugMode) Log.d(TAG, "start " + activity.getClass().getSimpleName() + " channel=" + channel);
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        onEvent(context, eventId, label, count, null);
    }

    public static void onEvent(Context context, String eventId, String label, int count, Map<String, String> params) {
        if (debugMode) Log.d(TAG, eventId + " [" + label + "] x" + count + (params == null ? "" : " " + params));
    }
}
