/*
 * Told when the user closes a banner ad.
 */
package app.ad.base;

public interface BannerCallback {
    void onAdClose();
}
