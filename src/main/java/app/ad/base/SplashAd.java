/*
 * Base splash-ad state: a log tag, a timeout of 3000 ms and the event callback.
 */
package app.ad.base;

public class SplashAd {
    public String tag = "MySplashAd";
    public int timeoutMillis = 3000;
    public SplashCallback callback;

    public void setCallback(SplashCallback callback) {
        this.callback = callback;
    }
}
