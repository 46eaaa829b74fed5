package com.ft.watermark.utils;

import android.util.Log;

/**
 * The app's log: one fixed tag, info and error levels.
 */
public class LogUtils {

    public static final String TAG = "watermark";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
