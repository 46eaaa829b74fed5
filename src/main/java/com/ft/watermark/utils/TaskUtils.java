package com.ft.watermark.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ft.watermark.App;

/**
 * Counts the finished tasks (successful link parses) per day in the "task" preferences.
 */
public class TaskUtils {

    public static void finishTask() {
        SharedPreferences prefs = App.application.getSharedPreferences("task", Context.MODE_PRIVATE);
        String key = "finished_" + android.text.format.DateFormat.format("yyyyMMdd", System.currentTimeMillis());
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
