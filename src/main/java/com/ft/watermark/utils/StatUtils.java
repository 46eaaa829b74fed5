/*
 * Reads this app's own PackageInfo from the PackageManager; the two getters fall back to "" and 0
 * when it cannot be read.
 */
package com.ft.watermark.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version name and code of this app, as sent in the request headers.
 */
public class StatUtils {

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for the basic package info only, which already holds versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
