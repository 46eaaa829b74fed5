/*
 * Each test starts MainActivity against a local BackendServer after clearing static state: the
 * user session, the config, the banner slides, sticky events and two library caches. Background
 * requests are waited on with waitFor, which alternates simulated main-looper time with real
 * sleeps. The started activities queue of the ShadowActivity is read to check where each click
 * leads.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.GridView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.ft.net.bean.response.RecommendApp;
import com.ft.net.bean.response.SliderDatas.BannerBean;
import com.ft.net.bean.response.UserInfo;
import com.ft.watermark.R;
import com.ft.watermark.event.HomeBannerEvent;
import com.ft.watermark.ui.MainActivity;
import com.ft.watermark.ui.TutorialListActivity;
import com.ft.watermark.ui.vip.VipActivity;
import com.ft.watermark.utils.AppConfigManager;
import com.ft.watermark.utils.BannerManager;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.tools.DoubleUtils;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.net.ApiClient;
import app.session.UserSession;
import app.watermark.net.WatermarkApi;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.TestScheduler;
import server.BackendServer;

/** The home tab's VIP button, tutorial icon, banner from the init info's slides and recommended apps grid. */
@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest {
    /**
     * One server for the whole class. It serves the init info, the recommended apps list and the
     * files they link to.
     */
    private static BackendServer server;
    private MainActivity activity;
    /**
     * Records the activities the home screen starts. nextStarted pops them one at a time.
     */
    private ShadowActivity shadow;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs before and after each test, because the state it clears is static and would otherwise
     * leak between tests.
     */
    @Before
    public void clean() throws Exception {
        // the picker's double-click guard keeps its last click time in a static, while the clock restarts with each test
        Field lastClick = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Zero makes the next picker click count as the first one.
        lastClick.setLong(null, 0L);
        // FileProvider caches each authority's roots in a static, while each test has its own external storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Without clearing this, a FileProvider root cached by one test would point into an
        // earlier test's storage folder.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // These four statics are cleared so each test builds its own user, config and slides.
        UserSession.currentUser = null;
        AppConfigManager.appConfig = null;
        BannerManager.sliderDatas = null;
        EventBus.getDefault().removeAllStickyEvents();
        // Frames are paused so animations do not run by themselves. Time moves only through the
        // idle calls.
        ShadowChoreographer.setPaused(true);
        // The download test writes to external storage and the picker reads it, so both
        // permissions are granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void cleanUp() throws Exception {
        clean();
    }

    /**
     * Polls up to 250 times. Each round advances the main looper by 10 ms and sleeps 20 ms of real
     * time so network threads can finish, which allows about 5 s in all. It fails if the condition
     * is still false at the end.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app; the start path fetches the init info (banner slides) and the home tab the recommended apps. */
    private void startHome() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        // The start path has finished once the config is stored and the recommended apps grid has
        // its adapter.
        waitFor(() -> AppConfigManager.getAppConfig() != null && activity.findViewById(R.id.home_gv_recommend) != null
                && ((GridView) activity.findViewById(R.id.home_gv_recommend)).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Drains everything started during start-up, so later nextStarted calls see only what the
        // test's clicks start.
        while (shadow.getNextStartedActivity() != null) { }
    }

    /** Clicks slide index; with more than one slide the banner loops, and adapter position 1 is the first slide. */
    private static void clickSlide(Banner<?, ?> banner, int index) {
        ViewPager2 pager = banner.getViewPager2();
        // A looping banner has an extra item before the first slide. For example, with 4 slides
        // index 3 is adapter position 4, while a single slide keeps position 0.
        int position = banner.getRealCount() > 1 ? index + 1 : index;
        pager.setCurrentItem(position, false);
        // Lets the pager lay out the chosen page before its view holder is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Pops the next started activity and returns its class name, or null when nothing was started.
     */
    private String nextStarted() {
        Intent next = shadow.getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void homeTabExtras() throws Exception {
        // a user of a non-test build: the VIP button shows (it hides for test users, and before init info or user exist)
        UserInfo user = new UserInfo();
        // is_register 1 is the user kind the home tab shows the VIP button to.
        user.is_register = 1;
        UserSession.currentUser = user;
        // Fetches the init info from the local server synchronously and stores it before start, so
        // the home tab finds a config when it is built.
        AppConfigManager.saveConfig(ApiClient.createService(WatermarkApi.class).getInitInfo().blockingFirst().getData());
        startHome();
        View vip = activity.findViewById(R.id.home_iv_open_vip);
        assertEquals(View.VISIBLE, vip.getVisibility());
        vip.performClick();
        assertEquals(VipActivity.class.getName(), nextStarted());

        // the banner shows the init info's home slide after the 3 tutorial slides; its click routes it (act_type 3,
        // route 17: pick a video)
        Banner<?, ?> banner = activity.findViewById(R.id.main_iv_banner);
        // Three tutorial slides and the one home slide from the init info.
        assertEquals(4, banner.getRealCount());
        // getData(3) indexes the slide list itself, not the looping adapter, so 3 is the home
        // slide.
        assertEquals(server.baseUrl() + "files/banner_home.png", ((BannerBean) banner.getAdapter().getData(3)).getImgUrl());
        // Through clickSlide this is adapter position 4, the home slide.
        clickSlide(banner, 3);
        assertEquals(PictureSelectorActivity.class.getName(), nextStarted());

        // the recommended apps of api/recommend/list (the section itself stays hidden: ADSwitcher.isAudit())
        GridView grid = activity.findViewById(R.id.home_gv_recommend);
        // The list returned by the server holds a single app.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("图片转PDF", ((RecommendApp) grid.getAdapter().getItem(0)).getName());
        // The grid has its data, but its section stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.home_layout_recommend).getVisibility());

        // the tutorial icon floats and pulses, and selects the tutorials tab (page 2)
        View tutorial = activity.findViewById(R.id.iv_tutorial);
        assertTrue(tutorial.getAnimation() instanceof AnimationSet);
        // Two animations, one for floating and one for pulsing, are running in a set.
        assertEquals(2, ((AnimationSet) tutorial.getAnimation()).getAnimations().size());
        assertTrue(tutorial.getAnimation().hasStarted());
        tutorial.performClick();
        // The click selects page 2 of the main pager rather than starting an activity.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    @Test
    public void bannerRoutesByActType() throws Exception {
        // A user of the same kind as in homeTabExtras, but no config is stored before start.
        UserInfo user = new UserInfo();
        user.is_register = 1;
        UserSession.currentUser = user;
        startHome();
        BannerBean vip = new BannerBean();
        vip.setAct_type(3);
        vip.setRoute_id(15);
        BannerBean web = new BannerBean();
        web.setAct_type(5);
        web.setAct_url("http://127.0.0.1:9/act");
        BannerBean webWithoutUrl = new BannerBean();
        webWithoutUrl.setAct_type(5);
        BannerBean other = new BannerBean();
        other.setAct_type(4);
        other.setRoute_id(15);
        // The sticky event replaces the slides from the init info with these four, placed after
        // the three tutorial slides.
        EventBus.getDefault().postSticky(new HomeBannerEvent(Arrays.asList(vip, web, webWithoutUrl, other)));
        Banner<?, ?> banner = activity.findViewById(R.id.main_iv_banner);
        // The four posted beans follow the three tutorial slides, so the banner holds 7 slides.
        assertEquals(3 + 4, banner.getRealCount());

        clickSlide(banner, 0);
        // Slide 0 is the first tutorial slide, which opens the tutorial list.
        assertEquals(TutorialListActivity.class.getName(), nextStarted());
        clickSlide(banner, 3);
        // act_type 3 with route 15 opens the VIP screen.
        assertEquals(VipActivity.class.getName(), nextStarted());
        // act_type 5 with a URL hands it to the browser as an ACTION_VIEW intent.
        clickSlide(banner, 4);
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:9/act"), browser.getData());
        // act_type 5 with no URL starts nothing.
        clickSlide(banner, 5);
        // act_type 4 is not routed, even though route 15 is set.
        clickSlide(banner, 6);
        // Neither of the last two clicks started an activity.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void recommendedAppOpensWhenInstalledElseDownloadsAndInstalls() throws Exception {
        // The download is written to external storage, which has to be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startHome();
        GridView grid = activity.findViewById(R.id.home_gv_recommend);

        // not installed: its file_link is downloaded and handed to the system installer
        grid.performItemClick(null, 0, 0);
        // The download runs in the background, so the test waits until the installer intent has
        // been started.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent install = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is named after the app, with a "video_" prefix and an ".apk" suffix.
        File apk = new File(Environment.getExternalStorageDirectory(), "video_图片转PDF.apk");
        // The saved file must be as long as the stub file the server sends.
        assertEquals(new File("stubs/server/files/pictopdf.apk").length(), apk.length());

        // installed: the app is opened
        ComponentName launcher = new ComponentName("com.example.pictopdf", "com.example.pictopdf.MainActivity");
        // The launcher activity and its MAIN/LAUNCHER filter let the package manager resolve a
        // launch intent for the package, which counts as installed.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        grid.performItemClick(null, 0, 0);
        // When the package can be launched, the click opens it instead of downloading.
        assertEquals(launcher, shadow.getNextStartedActivity().getComponent());
    }

    @Test
    public void recommendedAppsRequestEndsWithTheHomeScreen() throws Exception {
        // answers for the main thread wait until the screen is gone
        TestScheduler main = new TestScheduler();
        // Everything observed on the main thread is queued on the TestScheduler, so answers are
        // held back until triggerActions runs.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> main);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // The test waits until the request has reached the server, so its answer is on its way
            // before the screen goes.
            waitFor(() -> controller.get().findViewById(R.id.home_gv_recommend) != null
                    && server.calls().contains("api/recommend/list"));
            GridView grid = controller.get().findViewById(R.id.home_gv_recommend);
            // The screen is destroyed while the answer has not yet been delivered.
            controller.pause().stop().destroy();
            // Fifty rounds of flushing, with real sleeps in between, give the answer time to
            // arrive and be delivered.
            for (int i = 0; i < 50; i++) {
                main.triggerActions();
                Thread.sleep(20);
            }
            // The grid never got an adapter, so the answer was not applied to the destroyed
            // screen.
            assertNull(grid.getAdapter());
        } finally {
            // Restores the real main scheduler, even if the test fails, so later tests are not
            // affected.
            RxAndroidPlugins.reset();
        }
    }
}
