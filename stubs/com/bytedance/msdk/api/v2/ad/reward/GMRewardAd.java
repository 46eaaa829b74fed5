// Stand-in for the GroMore SDK's GMRewardAd (rewarded video). No ad server: every load answers "no fill"
// on the main thread, so the ad is never ready.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

public class GMRewardAd {
    private GMRewardedAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GMRewardAd(Activity activity, String adUnitId) {
    }

    public void loadAd(GMAdSlotRewardVideo adSlot, GMRewardedAdLoadCallback callback) {
        handler.post(() -> callback.onRewardVideoLoadFail(new AdError(AdError.ERROR_CODE_NO_AD, "no fill")));
    }

    public boolean isReady() {
        return false;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    /** Nothing was loaded, so showing fails. */
    public void showRewardAd(Activity activity) {
        GMRewardedAdListener l = listener;
        if (l != null) {
            handler.post(() -> l.onRewardedAdShowFail(new AdError(AdError.ERROR_CODE_NO_AD, "no ad loaded")));
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
