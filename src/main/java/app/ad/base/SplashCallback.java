/*
 * Events a splash ad reports: closed, skipped, or failed with a code.
 */
package app.ad.base;

public interface SplashCallback {
    void onAdClose();
    void onAdSkip();
    void onError(int code, String msg);
}
