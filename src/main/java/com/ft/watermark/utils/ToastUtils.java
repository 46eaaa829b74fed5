package com.ft.watermark.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ft.watermark.App;

/**
 * Toasts on the application context; callable from any thread (shown on the main thread).
 */
public class ToastUtils {

    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(String msg) {
        showShort(msg);
    }

    public static void show(final String msg, final int duration) {
        // An empty message shows nothing.
        if (TextUtils.isEmpty(msg)) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.application, msg, duration).show();
        } else {
            HANDLER.post(() -> Toast.makeText(App.application, msg, duration).show());
        }
    }
}
