/*
 * Shared host activity and reward callback for full-screen ads such as RewardAd.
 */
package app.ad.base;

import android.app.Activity;

public abstract class FullScreenAd {
    public RewardCallback callback;
    public Activity activity;

    public void setCallback(RewardCallback callback) {
        this.callback = callback;
    }
}
