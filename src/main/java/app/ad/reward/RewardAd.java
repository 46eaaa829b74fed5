/*
 * Loads and shows one mediated rewarded video, tracking its state with the loading and loaded
 * flags. initAndLoad records the activity and slot, then loads at once if the mediation config is
 * ready or waits for configCallback. loadRewardVideo builds the slot and sets the flags from the
 * load callbacks. showRewardAd shows the video only when it is loaded and the ad reports ready;
 * otherwise it starts another load. With autoShow, the cached callback shows the video without a
 * further call. Playback events are forwarded to the RewardCallback set through setCallback.
 */
package app.ad.reward;

import android.app.Activity;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.ft.watermark.utils.ToastUtils;

import app.ad.base.FullScreenAd;
import app.util.StatsReporter;

import java.util.HashMap;
import java.util.Map;

public class RewardAd extends FullScreenAd {
    public String slotId;
    public GMRewardAd rewardAd;
    /**
     * Set true when a load starts and false when it ends either way. While it is true,
     * showRewardAd refuses to act.
     */
    public boolean loading = false;
    public boolean loaded = false;

    /**
     * When true, the video is shown as soon as it is cached.
     */
    public boolean autoShow = true;

    /**
     * The deferred branch ignores both arguments: configCallback reads the slotId field and passes
     * orientation 1, so initAndLoad sets the field before calling here.
     */
    public final void loadWhenConfigured(String slotId, int orientation) {
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadRewardVideo(slotId, orientation);
        } else {
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    public RewardAd(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void initAndLoad(Activity activity, String slotId) {
        this.slotId = slotId;
        this.activity = activity;
        loadWhenConfigured(slotId, 1);
    }

    public boolean showRewardAd() {
        // A toast is shown and false is returned while a load is in flight, so repeated taps do
        // not start parallel loads.
        if (loading) {
            ToastUtils.showShort("广告正在路上，请稍候");
            return false;
        }
        if (!loaded) {
            initAndLoad(this.activity, this.slotId);
            return false;
        }
        // The listener is attached just before showing. An ad that is loaded but not ready
        // triggers a fresh load and returns false.
        if (rewardAd != null && rewardAd.isReady()) {
            rewardAd.setRewardAdListener(rewardListener);
            rewardAd.showRewardAd(activity);
            StatsReporter.reportEvent("reward_ad_show");
            return true;
        } else {
            initAndLoad(this.activity, this.slotId);
            return false;
        }
    }

    public final GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            loadRewardVideo(slotId, 1);
        }
    };

    public final GMRewardedAdListener rewardListener = new GMRewardedAdListener() {
        @Override
        public void onRewardVerify(RewardItem rewardItem) {
            if (callback != null) callback.onRewardVerify();
        }

        @Override
        public void onSkippedVideo() {

        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onVideoError() {
            if (callback != null) {
                callback.onError(-1, "广告加载失败");
            }
        }

        @Override
        public void onRewardClick() {
            if (callback != null) callback.onAdClicked();
        }

        @Override
        public void onRewardedAdShow() {
            // Once an ad is on screen the pending config callback is no longer needed, so it is
            // unregistered.
            GMMediationAdSdk.unregisterConfigCallback(configCallback);
            if (callback != null) {
                callback.onAdShow();
            }
        }

        @Override
        public void onRewardedAdShowFail(AdError adError) {
            ToastUtils.showShort("请稍候再试");
            if (callback != null) {
                callback.onError(-1, "广告加载失败");
            }
        }

        @Override
        public void onRewardedAdClosed() {

            if (callback != null) {
                callback.onAdClose();
            }
        }
    };

    public final void loadRewardVideo(String slotId, int orientation) {
        loading = true;
        rewardAd = new GMRewardAd(activity, slotId);
        Map<String, String> customData = new HashMap<>();
        customData.put("pangle", "pangle media_extra");
        customData.put("gdt", "gdt custom data");
        GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
                .setMuted(true)
                .setVolume(0f)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setCustomData(customData)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setOrientation(orientation)//视频方向，通过常量值传入
                .build();
        rewardAd.loadAd(adSlot, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoAdLoad() {
                loaded = true;
                loading = false;
                Log.e("QModRewardAd", "load RewardVideo ad success !");
            }

            @Override
            public void onRewardVideoCached() {
                Log.d("QModRewardAd", "onRewardVideoCached....缓存成功");
                // Both the load and the cached callbacks mark the ad loaded, but only the cached
                // one triggers the automatic show, so autoShow waits until the video is cached.
                loaded = true;
                loading = false;
                if (autoShow) showRewardAd();
            }

            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                // A failed load clears both flags, so the next showRewardAd call starts a new
                // load.
                loaded = false;
                loading = false;
                Log.e("QModRewardAd", "load RewardVideo ad error : " + adError.code + ", " + adError.message);
                callback.onError(adError.code, adError.message);
            }
        });
    }

    public void destroy() {
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
        if (rewardAd != null) {
            rewardAd.destroy();
        }
    }
}
