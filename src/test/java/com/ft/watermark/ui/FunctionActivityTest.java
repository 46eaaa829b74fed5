/*
 * Drives the all-functions screen under Robolectric against a local BackendServer that is started
 * once for the class. It waits for the recommended-app list to load, then taps tiles as a user
 * would and checks which screen each tap starts. A tool tile goes to login while UserSession holds
 * no user, and to the picture picker with that tile's request code once a registered user is set.
 * A recommended tile either downloads and installs its app or opens the installed app. The waitFor
 * and tap helpers run the main looper between steps, and the class hooks stop the server and clear
 * the static session.
 */
package com.ft.watermark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.ft.net.bean.response.UserInfo;
import com.ft.watermark.R;
import com.ft.watermark.ui.me.LoginActivity;
import com.ft.watermark.ui.removeonline.WaterMarkOnlineActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.tools.DoubleUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.session.UserSession;
import server.BackendServer;

/** The all-functions screen: its ButterKnife binding sends each tile to its tool; recommended apps from api/recommend/applist. */
@RunWith(RobolectricTestRunner.class)
public class FunctionActivityTest {
    /**
     * Shared by every test in the class: started before the first test and stopped after the last.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // UserSession.currentUser is static, so clearing it keeps the registered user set here out
        // of later test classes.
        UserSession.currentUser = null;
    }

    /**
     * Polls up to 250 times. Each pass advances the main looper's clock by 10 ms and sleeps 20 ms
     * of real time, so network work on other threads can finish; that is about 5 s of wall clock
     * at most.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        // A condition that never became true fails the test here instead of letting it go on with
        // stale state.
        assertTrue(done.getAsBoolean());
    }

    /** A user's tap, a while after the last one: ButterKnife's and the picker's double-click guards let it through. */
    private static void tap(View view) throws Exception {
        // Advancing the clock a full second runs the posts that enable clicks again after the
        // previous tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Field lastClick = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // DoubleUtils keeps its last click time in a static field; zeroing it makes the next check
        // see a long gap, whatever the wall clock says.
        lastClick.setLong(null, 0L);
        view.performClick();
    }

    @Test
    public void eachTileOpensItsToolAndRecommendedAppsOpenOrInstall() throws Exception {
        // The recommended-app download writes to external storage, so both storage permissions are
        // granted and storage is reported mounted before the screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With no user signed in, the first tool tap below must lead to login.
        UserSession.currentUser = null;
        // FileProvider caches each authority's roots in a static, while each test has its own external storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        FunctionActivity activity = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Waiting for appList puts the visibility check after the recommended-app response has
        // been handled.
        waitFor(() -> activity.appList != null);
        assertEquals(View.VISIBLE, activity.allLayoutRecommend.getVisibility());

        // a tool needs a login first
        tap(activity.findViewById(R.id.all_video_item_remove_mark));
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // logged in: each tile opens the picker with its tool's request code (the tool opens on the result)
        UserInfo user = new UserInfo();
        user.is_register = 1;
        UserSession.currentUser = user;
        shadow.clearNextStartedActivities();
        // Pairs of tile view id and the request code the picker must be started with; for example,
        // the mirror tile must start it with code 8.
        int[][] tiles = {{R.id.all_video_item_remove_mark, 1}, {R.id.all_video_item_resize, 2}, {R.id.all_video_item_cut_time, 3},
                {R.id.all_video_item_mute, 4}, {R.id.all_video_item_md5, 5}, {R.id.all_video_item_acce, 6},
                {R.id.all_video_item_reverse, 7}, {R.id.all_video_item_mirror, 8}, {R.id.all_video_item_2_gif, 9},
                {R.id.all_pic_item_remove_mark, 10}};
        for (int[] tile : tiles) {
            tap(activity.findViewById(tile[0]));
            // Each pass consumes one start-for-result; a tile that started nothing gives null and
            // fails on the next line.
            ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
            assertEquals(PictureSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
            assertEquals(tile[1], picker.requestCode);
        }
        // A start for a result is also queued among plain starts, so the queue is cleared before
        // checking the online tile, which is read from the plain queue.
        shadow.clearNextStartedActivities();
        tap(activity.findViewById(R.id.all_video_item_online));
        assertEquals(WaterMarkOnlineActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // a recommended app not installed: the applist's file for it is downloaded and handed to the installer
        tap(activity.findViewById(R.id.recommend_y8));
        // The download runs off the main thread, so the test polls with peek, which leaves the
        // intent queued for the next line.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent install = shadow.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file must exist with content in this test's external storage root under the name the
        // app gives it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "video_tianwang.apk").length() > 0);
        // installed: it is opened
        ComponentName scanner = new ComponentName("com.ft.scanner", "com.ft.scanner.MainActivity");
        // Registering a launcher activity for the package lets the package manager resolve a
        // launch intent for it, so the scanner tile takes the open path.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        tap(activity.findViewById(R.id.recommend_scanner));
        assertEquals(scanner, shadow.getNextStartedActivity().getComponent());

        // The back button finishes the screen, which shows as isFinishing before any lifecycle
        // step runs.
        tap(activity.findViewById(R.id.back_layout));
        assertTrue(activity.isFinishing());
    }
}
