/*
 * Starts MainActivity with the policies already agreed, so the stat SDKs start and the OAID lookup
 * runs. It then checks the default request headers, that a tab click is logged by both the Umeng
 * and the in-house stat SDK, and that the OAID loader also reports failure on a Xiaomi device. A
 * single BackendServer serves the whole class.
 */
package com.ft.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ft.watermark.ui.MainActivity;
import com.ft.watermark.utils.oaid.OAIDUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;

import app.net.ApiClient;
import server.BackendServer;
import stats.StatsAgent;

/** Events go to the Umeng and in-house stat SDKs; the OAID lookup finds no provider and the "oaid" header stays unset. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * ShadowLog records android.util.Log calls, so an exact message under a tag shows that the SDK
     * reported the event.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(text));
    }

    @Test
    public void eventsReachBothStatSdksAndTheOaidHeaderStaysUnset() throws Exception {
        // Frames run only as the looper clock is advanced by hand.
        ShadowChoreographer.setPaused(true);
        // the policies were agreed on an earlier start: the SDKs start (initSdks) and the OAID is looked up (initOaid)
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_USER", Context.MODE_PRIVATE).edit()
                .putBoolean("AGREE_POLICY", true).commit();
        // Headers are static and may hold values from an earlier test, so they are emptied and
        // only what this start sets is checked.
        ApiClient.setHeaders(new HashMap<>());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("2.2.0", ApiClient.getInstance().getDefaultHeaders().get("version-name"));
        // With no OAID provider the lookup fails, and the header is never added.
        assertFalse(ApiClient.getInstance().getDefaultHeaders().containsKey("oaid"));

        // Turned on only around the click, and reset at the end because it is static and would
        // carry into later tests.
        StatsAgent.setDebugMode(true);
        controller.get().findViewById(R.id.home_layout_me).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Both SDKs get the same event name and page_type; the in-house one also logs a category
        // and a count.
        assertTrue(logged("MobclickAgent", "main_navigation_click {page_type=我的}"));
        assertTrue(logged("StatsAgent", "main_navigation_click [常规统计] x1 {page_type=我的}"));

        // a Xiaomi device without MIUI's id provider answers the same: load failed
        ShadowBuild.setManufacturer("Xiaomi");
        // A one-element array so the anonymous callback can record the outcome.
        boolean[] failed = {false};
        OAIDUtils.loadOAID(controller.get(), new OAIDUtils.OnOAIDLoadCallBack() {
            @Override public void loadSuccess(String oaid) { }
            @Override public void loadFailed() { failed[0] = true; }
        });
        // Checked straight after loadOAID returns, so the failure must be reported before the call
        // returns.
        assertTrue(failed[0]);
        StatsAgent.setDebugMode(false);
    }
}
