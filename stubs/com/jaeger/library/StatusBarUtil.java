// Stand-in for Jaeger's StatusBarUtil (com.jaeger.statusbarutil): sets the status bar colour of an activity.
package com.jaeger.library;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }
}
