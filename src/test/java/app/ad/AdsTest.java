/*
 * Runs the app against a local BackendServer under Robolectric. It checks that the start path
 * leaves the home ad slot empty, then loads a reward ad before the mediation config is initialised
 * and a splash and banner after it. The only callbacks expected are two no-fill errors, in order.
 * A later show attempt must start a fresh load that fails the same way.
 */
package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.ft.watermark.R;
import com.ft.watermark.ui.MainActivity;
import com.ft.watermark.utils.ADSwitcher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.init.AdInitializer;
import app.ad.banner.BannerAd;
import app.ad.base.RewardCallback;
import app.ad.base.SplashCallback;
import server.BackendServer;

/** Ads stay off in the app as written; followed through the code, every ad load answers "no fill" and nothing is shown. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Shared by the test class and stopped after it.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }


    @Test
    public void adsStayOffAndEveryLoadAnswersNoFill() {
        // Pauses the Choreographer so only the looper's idle calls below advance posted work.
        ShadowChoreographer.setPaused(true);
        // the start path (with MainActivity's Kuaishou content page call): no ad asked for, the home ad slot stays empty
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the start path 100 ms of simulated time to post anything it would load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(ADSwitcher.isShowAd());
        // The banner container on the home screen must have no child views, so no ad view was
        // added.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.watermark_layout_banner)).getChildCount());

        List<String> events = new ArrayList<>();
        // Built on the started activity, before AdInitializer.init runs.
        AdController ads = new AdController(activity);
        // This load is asked for before the mediation config exists. Its error still arrives, and
        // it arrives first, once init lets waiting loads run.
        ads.loadRewardAd(false, new RewardCallback() {
            @Override public void onAdShow() { events.add("reward show"); }
            @Override public void onAdClose() { events.add("reward close"); }
            @Override public void onError(int code, String msg) { events.add("reward error " + code); }
            @Override public void onRewardVerify() { events.add("reward verify"); }
            @Override public void onAdClicked() { events.add("reward click"); }
        });
        // the mediation config loads: loads waiting for it run now
        AdInitializer.init(activity);
        FrameLayout splashBox = new FrameLayout(activity);
        ads.showSplashAd(splashBox, new SplashCallback() {
            @Override public void onAdClose() { events.add("splash close"); }
            @Override public void onAdSkip() { events.add("splash skip"); }
            @Override public void onError(int code, String msg) { events.add("splash error " + code); }
        });
        FrameLayout bannerBox = new FrameLayout(activity);
        // The container starts with one placeholder child. The later check that it has none shows
        // that the banner load cleared the container even though no ad was added.
        bannerBox.addView(new View(activity));
        BannerAd banner = new BannerAd(activity);
        banner.setCallback(() -> events.add("banner close"));
        banner.loadBanner(bannerBox, "BANNER_AD_SLOT_ID");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Exact order and content: the reward error, then the splash error, with no show, close or
        // banner-close events.
        assertEquals(Arrays.asList("reward error " + AdError.ERROR_CODE_NO_AD, "splash error " + AdError.ERROR_CODE_NO_AD), events);
        assertEquals(0, bannerBox.getChildCount());
        assertEquals(0, splashBox.getChildCount());

        // nothing loaded: showing asks again and shows nothing
        assertFalse(ads.isReady());
        // With nothing loaded, showing returns false and starts a new load, whose no-fill error
        // becomes the third event.
        assertFalse(ads.showRewardAd());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("reward error " + AdError.ERROR_CODE_NO_AD, events.get(2));
        // No further callback follows the third event.
        assertEquals(3, events.size());
        // Both are released so no pending work outlives the test.
        ads.destroy();
        banner.destroy();
    }
}
