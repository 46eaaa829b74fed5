package com.ft.watermark.utils;

import android.content.Context;

public class UIUtils {

    /**
     * Height of the system status bar in pixels (the framework's status_bar_height), 0 if unknown.
     */
    public static float getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimension(id) : 0f;
    }
}
