/*
 * Converts between dp and pixels and reads the screen size, using DisplayMetrics fetched fresh
 * through the window manager on each call. The dp helpers use the App instance as context. When no
 * window manager is available, the metrics are null and density falls back to 0.
 */
package com.ft.watermark.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ft.watermark.App;

public class ScreenUtil {
    public static int dp2px(int dp) {
        DisplayMetrics displayMetrics = ScreenUtil.getDisplayMetrics(App.instance);
        float density = displayMetrics != null ? displayMetrics.density : 0.0f;
        // Adds 0.5 before truncating so the result is rounded: 10dp at density 2.75 gives 27.5 +
        // 0.5, so 28.
        return (int) (dp * density + 0.5f);
    }

    public static float dp2pxF(int dp) {
        DisplayMetrics displayMetrics = ScreenUtil.getDisplayMetrics(App.instance);
        float density = displayMetrics != null ? displayMetrics.density : 0.0f;
        // Not rounded: 10dp at density 2.75 gives 27.5.
        return dp * density;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // The application context avoids holding an Activity.
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Callers treat a null result as missing metrics rather than failing.
        if (windowManager == null) {
            return null;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int getScreenHeight(Context context) {
        int height = 0;
        // A null context yields 0, as do missing metrics.
        if (context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = ScreenUtil.getDisplayMetrics(context);
        if (displayMetrics != null) {
            height = displayMetrics.heightPixels;
        }
        return height;
    }

    public static int getScreenWidth(Context context) {
        int width = 0;
        if (context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = ScreenUtil.getDisplayMetrics(context);
        if (displayMetrics != null) {
            width = displayMetrics.widthPixels;
        }
        return width;
    }

    public static int px2dp(int px) {
        DisplayMetrics displayMetrics = ScreenUtil.getDisplayMetrics(App.instance);
        float density = displayMetrics != null ? displayMetrics.density : 0.0f;
        // Rounds the same way: 28px at density 2.75 gives about 10.18 + 0.5, so 10.
        return (int) (px / density + 0.5f);
    }
}
