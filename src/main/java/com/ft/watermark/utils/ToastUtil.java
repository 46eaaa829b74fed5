package com.ft.watermark.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast on the given context.
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
