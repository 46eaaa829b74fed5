/*
 * Events a reward ad reports to its host, including reward verification.
 */
package app.ad.base;

public interface RewardCallback {
    void onAdShow();
    void onAdClose();
    void onError(int code, String msg);
    void onRewardVerify();
    void onAdClicked();
}
