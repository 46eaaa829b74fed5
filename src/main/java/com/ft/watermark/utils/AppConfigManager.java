/*
 * Holds the app init config in a static field and hands its slideshow data to BannerManager each
 * time a new config is saved.
 */
package com.ft.watermark.utils;

import com.ft.net.bean.response.AppInitInfo;

public class AppConfigManager {

    public static AppInitInfo appConfig;

    public static AppInitInfo getAppConfig() {
        return appConfig;
    }

    public static void saveConfig(AppInitInfo data) {
        appConfig = data;
        // data must be non-null; the field is set before the banners are saved.
        BannerManager.saveBanner(data.getSlidershow());
    }

    public static AppInitInfo.VersionInfo getVersion() {
        // Before any saveConfig call, returns null instead of failing.
        if (appConfig == null) {
            return null;
        }
        return appConfig.getVersionInfo();
    }
}
