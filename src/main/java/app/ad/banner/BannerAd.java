/*
 * Loads one mediated banner into a container once the mediation config is ready. loadBanner stores
 * the slot and the container, loadWhenConfigured either renders at once or registers
 * configCallback, and renderBanner requests the ad and swaps the loaded view into the container.
 * The config callback is unregistered after a load succeeds or fails, and again in destroy.
 * Closing the banner is reported through the callback inherited from AdBase, so setCallback must
 * be called before the user can close it.
 */
package app.ad.banner;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.ft.watermark.utils.ScreenUtil;

import app.ad.base.AdBase;

public class BannerAd extends AdBase {
    public String slotId;
    public ViewGroup container;
    /**
     * Runs renderBanner when the config arrives later, reading the slotId and container fields
     * that loadBanner has already set.
     */
    public final GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            renderBanner();
        }
    };

    public GMBannerAd bannerAd;

    public BannerAd(Activity activity) {
        super();
        this.activity = activity;
    }

    public void loadBanner(ViewGroup container, String slotId) {
        this.slotId = slotId;
        this.container = container;
        loadWhenConfigured();
    }

    public final void loadWhenConfigured() {
        if (GMMediationAdSdk.configLoadSuccess()) {
            renderBanner();
        } else {
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    public final void renderBanner() {
        bannerAd = new GMBannerAd(activity, slotId);
        bannerAd.setAdBannerListener(bannerListener);
        // The image size uses the full screen width for width and half of it for height, converted
        // to dp. A 1080 px wide screen gives 1080 by 540 px before conversion.
        int width = ScreenUtil.getScreenWidth(activity);
        GMAdSlotBanner adSlotBanner = new GMAdSlotBanner.Builder()
                .setBannerSize(6)
                .setImageAdSize(320, 150)
                .setImageAdSize(ScreenUtil.px2dp(width), ScreenUtil.px2dp(width / 2))
                .setAllowShowCloseBtn(true)
                .build();

        bannerAd.loadAd(adSlotBanner, new GMBannerAdLoadCallback() {
            @Override
            public void onAdLoaded() {
                // Old views are cleared first so that a reload replaces the banner rather than
                // stacking a second one.
                container.removeAllViews();
                if (bannerAd != null) {
                    View bannerView = bannerAd.getBannerView();
                    if (bannerView != null) {
                        container.addView(bannerView);
                    }
                    GMMediationAdSdk.unregisterConfigCallback(configCallback);
                }
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                // On failure the container is left empty, which hides any earlier banner.
                container.removeAllViews();
                GMMediationAdSdk.unregisterConfigCallback(configCallback);
            }
        });
    }

    public GMBannerAdListener bannerListener = new GMBannerAdListener() {

        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onAdClosed() {
            Log.d(tag, "onAdClosed");
            callback.onAdClose();
        }

        @Override
        public void onAdShow() {

        }

        @Override
        public void onAdShowFail(AdError adError) {
        }
    };

    public void destroy() {
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }
}
