// Stand-in for Umeng's common SDK (com.umeng.umsdk:common): the served AAR's old bytecode fails the JVM's verifier
// under Robolectric. There is no analytics server here: init does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
    }
}
