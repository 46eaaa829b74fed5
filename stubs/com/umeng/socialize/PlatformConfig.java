// Stand-in for Umeng share's PlatformConfig: the platform keys (WeChat app id/secret, file provider).
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setWXFileProvider(String authority) {
    }
}
