// Stand-in for the GroMore SDK's GMBannerAdListener: events of a shown banner (never fired: no banner is ever filled).
package com.bytedance.msdk.api.v2.ad.banner;

import com.bytedance.msdk.api.AdError;

public interface GMBannerAdListener {
    void onAdClicked();

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();

    void onAdShow();

    void onAdShowFail(AdError adError);
}
