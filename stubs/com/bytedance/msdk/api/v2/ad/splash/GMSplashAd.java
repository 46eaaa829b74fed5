// Stand-in for the GroMore SDK's GMSplashAd. No ad server: every load answers "no fill" on the main thread.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

public class GMSplashAd {
    private GMSplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both arguments are ignored here, while the SDK's constructor keeps the activity and ad unit
     * id for the later load.
     */
    public GMSplashAd(Activity activity, String adUnitId) {
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotSplash adSlot, PangleNetworkRequestInfo networkRequestInfo, GMSplashAdLoadCallback callback) {
        handler.post(() -> callback.onSplashAdLoadFail(new AdError(AdError.ERROR_CODE_NO_AD, "no fill")));
    }

    /** Nothing was loaded, so showing fails. */
    public void showAd(ViewGroup container) {
        GMSplashAdListener l = listener;
        if (l != null) {
            handler.post(() -> l.onAdShowFail(new AdError(AdError.ERROR_CODE_NO_AD, "no ad loaded")));
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
