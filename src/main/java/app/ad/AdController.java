/*
 * Wraps reward and splash ads for one activity: each reward load destroys the previous RewardAd
 * and builds a fresh one with the stored callback, a splash ad is built on each call, and destroy
 * releases whichever ads exist.
 */
package app.ad;

import android.app.Activity;
import android.view.ViewGroup;

import app.ad.base.RewardCallback;
import app.ad.base.SplashCallback;
import app.ad.reward.RewardAd;
import app.watermark.core.ad.splash.MediationSplashAd;

public class AdController {
    public final Activity activity;

    public RewardAd rewardAd;
    public MediationSplashAd splashAd;

    public AdController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Flips on each showRewardAd call. False means the next call tries to show, and true means the
     * next call reloads with autoShow off instead.
     */
    public boolean isPending = false;

    public RewardCallback callback;

    public void loadRewardAd(boolean autoShow, RewardCallback callback) {
        this.callback = callback;
        // The old ad is destroyed first so that it unregisters its config callback before it is
        // replaced.
        if (rewardAd != null) rewardAd.destroy();
        rewardAd = new RewardAd(autoShow);
        rewardAd.setCallback(this.callback);
        rewardAd.initAndLoad(activity, "YOUR_REWARD_AD_SLOT_ID");
    }

    public boolean showRewardAd() {
        if (!isPending) {
            isPending = true;
            return rewardAd.showRewardAd();
        }
        loadRewardAd(false, callback);
        isPending = false;

        return false;
    }

    /**
     * True once a reward ad has been loaded and not yet replaced by a new load.
     */
    public boolean isReady() {
        return rewardAd != null && rewardAd.loaded;
    }

    public void showSplashAd(ViewGroup container, SplashCallback callback) {
        splashAd = new MediationSplashAd(container, activity);
        splashAd.setCallback(callback);
        splashAd.loadWhenConfigReady();
    }

    public void destroy() {
        if (rewardAd!=null) rewardAd.destroy();
        if (splashAd!=null) splashAd.destroy();
    }
}
