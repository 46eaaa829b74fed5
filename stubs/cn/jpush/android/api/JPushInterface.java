// Stand-in for JPush's JPushInterface. There is no push server: init registers nothing, so the
// registration id stays empty, as before a device has registered.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) Log.d("JPushInterface", "init: no push server, nothing registered");
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
