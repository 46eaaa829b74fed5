// Stand-in for Walle's WalleChannelReader: reads the channel written into the APK's signing block.
// This build writes no channel into the APK, so there is none to read (null).
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    public static String getChannel(Context context) {
        return null;
    }
}
