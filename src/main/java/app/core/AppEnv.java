/*
 * Eagerly created, process-wide holder for the app context and for whether the app was built
 * debuggable.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppEnv {
    public Context context;

    public static AppEnv instance = new AppEnv();
    public boolean debuggable = false;

    public static AppEnv getInstance() {
        return instance;
    }

    /**
     * init must run first: checkDebuggable reads context, and debuggable stays false until it
     * does.
     */
    public void init(Context context) {
        this.context = context;
        checkDebuggable();
    }

    public  boolean isDebuggable() {
        return debuggable;
    }

    public final void checkDebuggable() {
        ApplicationInfo info = context.getApplicationInfo();
        if (info != null) {
            // The app counts as debuggable when the FLAG_DEBUGGABLE bit is set in the application
            // flags.
            setDebuggable((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    public Context getContext() {
        return context;
    }

    public final void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }
}
