/*
 * Decides whether ads are shown by combining an audit flag, a test-user check against the app
 * config and the session, and the session's enabled state.
 */
package com.ft.watermark.utils;

import com.ft.net.bean.response.AppInitInfo;
import com.ft.net.bean.response.UserInfo;

import app.session.UserSession;

public class ADSwitcher {

    public static boolean isShowAd() {
        // Ads show only when neither audit nor test applies and the session is not enabled;
        // because isAudit returns true, this currently always yields false.
        return (isAudit()
                || isTest())?false:!UserSession.isEnabled();
    }

    // Without a config or a logged-in user, the user counts as a test user
    public static boolean isTest() {
        AppInitInfo config = AppConfigManager.getAppConfig();
        if (config != null) {
            boolean appTest = config.getTestUserStatus() == 1;

            UserInfo user = UserSession.getCurrentUser();
            if (user != null) {
                boolean userTest = user.getIsTest() == 1;

                // A user counts as test only when both the app's test status and the user's isTest
                // flag equal 1; either one alone gives false.
                return appTest && userTest;
            }
        }
        return true;
    }

    public static boolean isAudit() {
        return true;
    }
}
