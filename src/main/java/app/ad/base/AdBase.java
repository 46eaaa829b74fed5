/*
 * Shared state for banner ads: the host activity, a log tag and the close callback.
 */
package app.ad.base;

import android.app.Activity;

public abstract class AdBase {
    public Activity activity;
    public String tag = "MyBannerAd";
    public BannerCallback callback;

    public void setCallback(BannerCallback callback) {
        this.callback = callback;
    }
}
