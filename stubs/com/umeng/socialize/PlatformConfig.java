// Stand-in for Umeng share's PlatformConfig: the platform keys (WeChat app id/secret, file provider).
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId;
    static String weixinAppSecret;
    static String wxFileProvider;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }

    public static void setWXFileProvider(String authority) {
        wxFileProvider = authority;
    }
}
