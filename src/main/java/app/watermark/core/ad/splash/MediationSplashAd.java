/*
 * Loads a full-screen mediation splash ad, shows it in a container and reports the outcome through
 * callback. loadWhenConfigReady loads at once if the SDK's settings config is ready. Otherwise it
 * defers to configCallback, which loads when the config arrives and then unregisters itself. Show
 * failures, dismissals and load timeouts all end as onAdClose, a skip as onAdSkip, and only a load
 * failure as onError. destroy unregisters the config callback and releases any ad created.
 */
package app.watermark.core.ad.splash;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.ft.watermark.utils.LogUtils;

import app.ad.base.SplashAd;
import app.ad.base.SplashCallback;

/**
 * 开屏广告
 */
public class MediationSplashAd extends SplashAd {
    public ViewGroup container;
    public Activity activity;

    public MediationSplashAd(ViewGroup container, Activity activity) {
        this.container = container;
        this.activity = activity;
    }

    public void loadWhenConfigReady() {
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadSplash(container, callback);
        } else {
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    /**
     * Inside this method, callback and container mean the parameters, which shadow the fields of
     * the same names.
     */
    public final void loadSplash(ViewGroup container, SplashCallback callback) {
        // Each call creates a new GMSplashAd in splashAd, the object destroy() later releases.
        splashAd = new GMSplashAd(activity, "YOUR_SPLASH_AD_UNIT_ID");

        //设置SplashAdListener
        splashAd.setAdSplashListener(new GMSplashAdListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdShowFail(AdError adError) {
                LogUtils.i("splash error = " + adError.code + "--" + adError.message);
                // A show failure is reported as a close, not an error, so the caller moves on as
                // if the ad had ended.
                callback.onAdClose();
            }

            @Override
            public void onAdSkip() {
                callback.onAdSkip();
            }

            @Override
            public void onAdDismiss() {
                callback.onAdClose();
            }
        });

        // The slot asks for an image the size of the screen and uses timeoutMillis as the load
        // timeout, whose expiry arrives as onAdLoadTimeout.
        GMAdSlotSplash splashAdSlot = new GMAdSlotSplash.Builder()
                .setImageAdSize(UIUtils.getScreenWidth(activity), UIUtils.getScreenHeight(activity))
                .setSplashPreLoad(true)
                .setTimeOut(timeoutMillis)
                //下载按钮类型
                .setSplashButtonType(2)
                //设置download bar 的样式
                .setDownloadType(1)
                .build();
        //穿山甲的自定义的平台参数
        PangleNetworkRequestInfo pangleRequestInfo = new PangleNetworkRequestInfo("YOUR_APP_ID", "YOUR_PANGLE_SPLASH_AD_UNIT_ID");
        splashAd.loadAd(splashAdSlot, pangleRequestInfo, new GMSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadSuccess() {
                //广告物料加载成功的回调
                splashAd.showAd(container);
            }

            @Override
            public void onSplashAdLoadFail(AdError adError) {
                //广告物料加载失败的回调
                Log.e(tag, "load splash ad error : " + adError.code + ", " + adError.message);
                callback.onError(adError.code, adError.message);
            }

            @Override
            public void onAdLoadTimeout() {
                //开屏广告加载超时回调
                callback.onAdClose();
            }
        });
    }

    public final GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            loadSplash(container, callback);
            // Unregistering after the load keeps later config notifications from loading a second
            // ad.
            GMMediationAdSdk.unregisterConfigCallback(configCallback);
        }
    };

    public GMSplashAd splashAd;

    public void destroy() {
        // Unregisters first in case the config never arrived; splashAd is still null if loadSplash
        // never ran.
        GMMediationAdSdk.unregisterConfigCallback(configCallback);

        if (null != splashAd) {
            splashAd.destroy();
        }
    }
}
