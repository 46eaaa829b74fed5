/*
 * Stores the application context for static helpers. getContext returns null until init runs, so
 * init must be called first.
 */
package app.util;

import android.content.Context;

public class AppContextHolder {

    public static Context appContext;

    public static void init(Context context){
        appContext = context.getApplicationContext();
    }

    public static Context getContext(){
        return appContext;
    }
}
