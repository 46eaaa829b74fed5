// Stand-in for the GroMore SDK's GMBannerAd. No ad server: every load answers "no fill" on the main thread.
package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

public class GMBannerAd {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GMBannerAd(Activity activity, String adUnitId) {
    }

    public void setAdBannerListener(GMBannerAdListener listener) {
    }

    public void loadAd(GMAdSlotBanner adSlot, GMBannerAdLoadCallback callback) {
        handler.post(() -> callback.onAdFailedToLoad(new AdError(AdError.ERROR_CODE_NO_AD, "no fill")));
    }

    /** The loaded banner's view: none, since no banner is ever filled. */
    public View getBannerView() {
        return null;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
