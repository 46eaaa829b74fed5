/*
 * Starts the mediation ad SDK at most once per process. init builds a config with a fixed app id
 * and name, debug off, and the value read under the ANDROID_ID settings key as publisher id. It
 * sets the static initialized flag only after initialize returns, so later start or init calls
 * return at once.
 */
package ad.init;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;

/**
 * 广告初始化
 */
public class AdInitializer {
  public static GMAdConfig buildConfig(Context context) {
    return new GMAdConfig.Builder()
        .setAppId("YOUR_APP_ID")
        .setAppName("去水印剪辑工坊")
        .setPublisherDid(getAndroidId(context))
        .setDebug(false)
        .build();
  }

  public static void start(Context context) {
    init(context);
  }

  public static boolean initialized;

  public static void init(Context context) {
    if (initialized) return;
    GMMediationAdSdk.initialize(context, buildConfig(context));
    initialized = true;
  }

  @SuppressLint("HardwareIds")
  public static String getAndroidId(Context context) {
    // Returned as null if the settings lookup throws; the exception is only printed.
    String androidId = null;

    try {
      androidId = Settings.System.getString(context.getContentResolver(),
          Settings.Secure.ANDROID_ID);
    } catch (Exception exception) {
      exception.printStackTrace();
    }

    return androidId;
  }
}
