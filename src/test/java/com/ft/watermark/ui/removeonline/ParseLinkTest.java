/*
 * Runs the link screen end to end against two local HTTP servers. BackendServer answers the app's
 * API, and an in-process HttpServer serves pages and media that ffmpeg writes into a class-level
 * temporary folder. startServers builds the media and pages once before any test and stopServers
 * shuts both servers after the last one. Every screen a test opens is recorded in screens so that
 * closeScreens can destroy it before the next test. Tests type or paste share text, tap parse,
 * then poll with waitFor, which advances Robolectric's main looper and the real clock together
 * because parsing and downloads run on real threads; afterThrottle sleeps past the real-time
 * window that refuses repeated parses.
 */
package com.ft.watermark.ui.removeonline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.PathUtils;
import com.ft.net.bean.request.LoginPhoneRequest;
import com.ft.watermark.R;
import com.ft.watermark.event.SaveVideoEvent;
import com.ft.watermark.model.VideoInfo;
import com.ft.watermark.objectbox.entity.VideoInfoEntity;
import com.ft.watermark.ui.MainActivity;
import com.ft.watermark.utils.CommonUtil;
import com.ft.watermark.utils.GifShowUtils;
import com.ft.watermark.utils.HttpUtils;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.viewpagerindicator.LinePageIndicator;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.net.ApiClient;
import app.objectbox.VideoInfoRepository;
import app.rxbus.RxBus;
import app.session.UserSession;
import app.watermark.net.WatermarkApi;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import server.BackendServer;

/** The link screen (WaterMarkOnlineActivity): share pages and media served on localhost, parsed by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ParseLinkTest {
    /**
     * A ClassRule, so the folder lives as long as the static servers that read from it and is
     * deleted after the last test.
     */
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();
    /**
     * Set once in startServers and shared by every test; its call log is also used to count parse
     * requests and to explain waitFor timeouts.
     */
    private static BackendServer backend;
    private static HttpServer site;
    /**
     * Controllers opened during the current test, in opening order; the last entry is the screen
     * openLinkScreen returned.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        backend = BackendServer.start();
        File root = FOLDER.getRoot();
        new File(root, "media/hls").mkdirs();
        // A 2-second 160x120 test pattern with a sine tone, cut to the shorter stream, encoded as
        // yuv420p with AAC audio, so it is a playable MP4 that can be downloaded and compared byte
        // for byte.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=25", "-f", "lavfi", "-i", "sine=duration=2",
                "-shortest", "-pix_fmt", "yuv420p", "-c:a", "aac", root + "/media/clip.mp4");
        // The same clip remuxed without re-encoding into HLS with 1-second segments, and a list
        // size of 0 so every segment stays in the playlist.
        ffmpeg("-i", root + "/media/clip.mp4", "-c", "copy", "-f", "hls", "-hls_time", "1", "-hls_list_size", "0",
                root + "/media/hls/index.m3u8");
        // A second playlist naming the same segments gives a second HLS link with a different URL,
        // and therefore a different saved file name.
        Files.copy(new File(root, "media/hls/index.m3u8").toPath(), new File(root, "media/hls/again.m3u8").toPath());
        // Two single-frame pictures of different sizes form the album page's two images.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x64", "-frames:v", "1", root + "/media/a.jpg");
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=48x48", "-frames:v", "1", root + "/media/b.jpg");
        // Media paths are relative to the site root, so they resolve against whatever port the
        // server is given.
        page("cat.html", "<html><head><title>小猫</title></head><body><video src=\"/media/clip.mp4\"></video></body></html>");
        page("live.html", "<html><head><title>回放</title></head><body><video src=\"/media/hls/index.m3u8\"></video></body></html>");
        page("album.html", "<html><head><title>图集</title></head><body><img src=\"/media/a.jpg\"><img src=\"/media/b.jpg\"></body></html>");
        // This page has no video and no image, and is used for the parse-failure case.
        page("none.html", "<html><head><title>空</title></head><body><p>这里什么都没有</p></body></html>");
        page("again.html", "<html><head><title>重播</title></head><body><video src=\"/media/hls/again.m3u8\"></video></body></html>");
        // This page has the caption container but no video source, and it is read directly by
        // GifShowUtils in the last test.
        page("gifshow.html", "<html><body><div class=\"caption-container\">快手小猫</div><p>srcNoMark</p></body></html>");
        // Port 0 lets the OS pick a free loopback port, and url() reads it back, so url() works
        // only after this server exists.
        site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", ParseLinkTest::serve);
        // A cached pool, so the deliberate delay on b.jpg does not hold up other requests that
        // arrive at the same time.
        site.setExecutor(Executors.newCachedThreadPool());
        site.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        site.stop(0);
        backend.stop();
    }

    @Before
    public void noPlayerLeftStarted() {
        // Jzvd keeps the playing view in a static; a test's activity is never paused, so that view outlives it
        Jzvd.CURRENT_JZVD = null;
    }

    @After
    public void closeScreens() {
        // a screen left open keeps its ParseUrlEvent subscription on the app-wide RxBus
        for (ActivityController<?> controller : screens) controller.pause().stop().destroy();
        // Emptied so the next test does not try to destroy these controllers a second time.
        screens.clear();
    }

    @Test
    public void parseLinkFromTheHomeTabShowsTheVideoThenTheClipboardAlbum() throws Exception {
        // The user is logged in through the backend's SMS flow, with the code read back from the
        // backend, before the home screen is built.
        WatermarkApi api = ApiClient.createService(WatermarkApi.class);
        api.sendPhoneCode("13800004444").blockingFirst();
        UserSession.setCurrentUser(api.loginByPhone(new LoginPhoneRequest("13800004444", backend.smsCode("13800004444"))).blockingFirst().getData());
        // With the choreographer paused, frames run only as the looper clock is advanced, so the
        // idleFor calls decide when posted UI work happens.
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing the looper lets the home screen finish its startup work before its button is
        // tapped.
        idleFor(100);
        main.findViewById(R.id.main_iv_video_remove_online).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WaterMarkOnlineActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric only records the started intent, so the test replays it into a new
        // controller to get the screen the home tab would open.
        ActivityController<WaterMarkOnlineActivity> controller = Robolectric.buildActivity(WaterMarkOnlineActivity.class, opened).setup();
        screens.add(controller);
        WaterMarkOnlineActivity activity = controller.get();

        // typed share text: the link inside it is parsed and the video plays in the player
        ((EditText) activity.findViewById(R.id.online_video_address)).setText("复制此链接，打开抖音搜索，直接观看视频！ " + url("/cat.html") + " 小猫");
        activity.findViewById(R.id.online_video_parse).performClick();
        JzvdStd player = activity.findViewById(R.id.watermark_video_player);
        // The data source is set only after the parse round trip on another thread completes, so
        // the test polls for it.
        waitFor(() -> player.jzDataSource != null);
        assertEquals(url("/media/clip.mp4"), player.jzDataSource.getCurrentUrl().toString());
        assertEquals("小猫", player.jzDataSource.title);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.watermark_layout_preview).getVisibility());
        assertEquals("保存视频", ((TextView) activity.findViewById(R.id.watermark_video_save)).getText().toString());
        View copy = activity.findViewById(R.id.online_video_copy);
        assertEquals(View.VISIBLE, copy.getVisibility());
        // Copy puts the playing video's URL on the clipboard and confirms with a toast.
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url("/media/clip.mp4"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("视频地址已复制", ShadowToast.getTextOfLatestToast());

        // a short-video link on the clipboard is offered on return; "parse" in that dialog parses the album
        String albumUrl = url("/album.html");
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "【抖音】douyin 图集分享 " + albumUrl + " 复制打开"));
        // The parse above opened the throttle window, and the clipboard offer shares that window,
        // so the test waits it out first.
        afterThrottle();
        // Pausing and then resuming acts as a return to the screen, which is when the clipboard
        // text is offered.
        controller.pause().resume();
        // More than a second of looper time is advanced so posted work can add the offer dialog
        // fragment.
        idleFor(1100);
        Fragment offer = activity.getSupportFragmentManager().findFragmentByTag("UrlInputDialog");
        assertEquals(albumUrl, ((TextView) offer.getView().findViewById(R.id.tv_url)).getText().toString());
        offer.getView().findViewById(R.id.btn_parse).performClick();
        ViewPager pager = activity.findViewById(R.id.watermark_photo_pager);
        waitFor(() -> pager.getAdapter() != null);
        // The album page has two images, so the pager holds two pages.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(((LinePageIndicator) activity.findViewById(R.id.watermark_photo_indicator)).isShown());
        // The copy button is only for a video result, so it hides once an album is shown.
        assertEquals(View.GONE, copy.getVisibility());
        assertEquals("保存图集", ((TextView) activity.findViewById(R.id.watermark_video_save)).getText().toString());
    }

    @Test
    public void shareTextLinkIsExtractedEmptyIsRefusedTapsAreThrottledAndNothingFoundFails() throws Exception {
        // getCompleteUrl returns the URL embedded in share text, ending before whitespace or, as
        // in the second example, before a full-width comma; text with no link yields an empty
        // string.
        assertEquals("https://v.douyin.com/iRNBho6/", HttpUtils.getCompleteUrl("7.43 复制打开抖音，看看【小猫的作品】 https://v.douyin.com/iRNBho6/ 复制此链接，打开Dou音搜索"));
        assertEquals("http://127.0.0.1:8080/s/a?x=1", HttpUtils.getCompleteUrl("快手 http://127.0.0.1:8080/s/a?x=1，复制"));
        assertEquals("", HttpUtils.getCompleteUrl("没有链接的分享文字"));

        WaterMarkOnlineActivity activity = openLinkScreen();
        // A baseline count of parse requests, because the backend log covers every test in the
        // class.
        long parsed = backend.calls().stream().filter("api/market/watermark"::equals).count();
        EditText address = activity.findViewById(R.id.online_video_address);
        View parse = activity.findViewById(R.id.online_video_parse);
        // An empty address is refused with the no-link toast.
        parse.performClick();
        assertEquals("未找到分享链接", ShadowToast.getTextOfLatestToast());
        address.setText(url("/none.html"));
        parse.performClick();
        // This tap falls inside the throttle window, so it gets the too-fast toast, and the
        // unchanged backend count shows that no request was sent.
        assertEquals("操作太快，请稍候再试", ShadowToast.getTextOfLatestToast());
        assertEquals(parsed, backend.calls().stream().filter("api/market/watermark"::equals).count());

        afterThrottle();
        // Reset so that waitFor below reacts only to the toast from this parse.
        ShadowToast.reset();
        parse.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // none.html has no media, so the parse fails and the preview stays hidden.
        assertEquals("解析失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.watermark_layout_preview).getVisibility());
    }

    @Test
    public void saveVideoDownloadsItIntoTheCameraFolderAndTheWorks() throws Exception {
        List<SaveVideoEvent> announced = new ArrayList<>();
        // Subscribed before the screen opens so no SaveVideoEvent from this save is missed.
        RxBus.getDefault().toObservable(SaveVideoEvent.class).subscribe(announced::add);
        WaterMarkOnlineActivity activity = openLinkScreen();
        parse(activity, "/cat.html", "保存视频");
        activity.findViewById(R.id.watermark_video_save).performClick();

        String url = url("/media/clip.mp4");
        // The saved name is the MD5 hex of the media URL plus .mp4 in the camera folder. The
        // download first lands under the same name in the external cache, so waiting until that
        // copy is gone means the move has finished.
        File saved = new File(CommonUtil.getCameraPath(), EncryptUtils.encryptMD5ToString(url) + ".mp4");
        File temp = new File(PathUtils.getExternalAppCachePath(), saved.getName());
        waitFor(() -> !announced.isEmpty() && saved.isFile() && !temp.exists());
        // The saved file must match the served clip byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(FOLDER.getRoot(), "media/clip.mp4").toPath()), Files.readAllBytes(saved.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        // The first entry of findAllByTimestamp is taken to be this save, and its path, title, URL
        // and size are checked against it.
        VideoInfoEntity entity = VideoInfoRepository.INSTANCE.findAllByTimestamp().get(0);
        assertEquals(saved.getPath(), entity.getPath());
        assertEquals("小猫", entity.getTitle());
        assertEquals(url, entity.getUrl());
        assertEquals(saved.length(), (long) entity.getSize());
    }

    @Test
    public void saveM3u8ThroughFFmpegAndAlbumPicturesThroughGlide() throws Exception {
        WaterMarkOnlineActivity activity = openLinkScreen();
        parse(activity, "/live.html", "保存视频");
        activity.findViewById(R.id.watermark_video_save).performClick();
        // The file is named after the playlist URL, not after any segment.
        File saved = new File(CommonUtil.getCameraPath(), EncryptUtils.encryptMD5ToString(url("/media/hls/index.m3u8")) + ".mp4");
        File temp = new File(PathUtils.getExternalAppCachePath(), saved.getName());
        waitFor(() -> saved.isFile() && !temp.exists());
        // In an MP4, bytes 4 to 7 hold the type of the first box, ftyp, which shows the HLS
        // segments were turned into an MP4 container.
        byte[] head = new byte[8];
        System.arraycopy(Files.readAllBytes(saved.toPath()), 0, head, 0, 8);
        assertEquals("ftyp", new String(head, 4, 4));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));

        // once saved, a link on the clipboard is offered again on return, and parsed from there
        idleFor(1100);
        afterThrottle();
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("share", "【抖音】douyin 图集分享 " + url("/album.html") + " 复制打开"));
        // The last controller in screens is the one openLinkScreen opened; pausing and resuming it
        // makes the screen offer the clipboard link again.
        screens.get(screens.size() - 1).pause().resume();
        idleFor(1100);
        activity.getSupportFragmentManager().findFragmentByTag("UrlInputDialog").getView().findViewById(R.id.btn_parse).performClick();
        TextView save = activity.findViewById(R.id.watermark_video_save);
        waitFor(() -> "保存图集".contentEquals(save.getText()));
        File camera = new File(CommonUtil.getCameraPath());
        // Counted before saving, so the check holds no matter which pictures the folder already
        // contains.
        int before = camera.list((dir, name) -> name.endsWith(".jpg")).length;
        activity.findViewById(R.id.watermark_video_save).performClick();
        // Two new .jpg files, one per album picture. b.jpg is served 300 ms late so the two names,
        // taken from the millisecond, differ.
        waitFor(() -> camera.list((dir, name) -> name.endsWith(".jpg")).length == before + 2);
        // Every .jpg in the folder must have been passed to the media scanner and be non-empty.
        for (File picture : camera.listFiles((dir, name) -> name.endsWith(".jpg"))) {
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.getPath()));
            assertTrue(picture.length() > 0);
        }
    }

    @Test
    public void aSecondM3u8LinkIsSavedUnderItsOwnName() throws Exception {
        WaterMarkOnlineActivity activity = openLinkScreen();
        // Each row pairs a page with the playlist path it serves.
        String[][] links = {{"/live.html", "/media/hls/index.m3u8"}, {"/again.html", "/media/hls/again.m3u8"}};
        for (String[] link : links) {
            // The reference check picks out the first row; every later parse must wait for the
            // throttle window to pass.
            if (link != links[0]) afterThrottle();
            parse(activity, link[0], "保存视频");
            JzvdStd player = activity.findViewById(R.id.watermark_video_player);
            // The previous result stays visible with the same save label, so parse() can return
            // early; polling the player for this link's playlist makes sure the new result has
            // arrived before saving.
            waitFor(() -> url(link[1]).equals(player.jzDataSource.getCurrentUrl().toString()));
            activity.findViewById(R.id.watermark_video_save).performClick();
            // A different playlist URL gives a different MD5 name, so each link needs its own
            // file.
            File saved = new File(CommonUtil.getCameraPath(), EncryptUtils.encryptMD5ToString(url(link[1])) + ".mp4");
            File temp = new File(PathUtils.getExternalAppCachePath(), saved.getName());
            waitFor(() -> saved.isFile() && !temp.exists());
        }
    }

    @Test
    public void theSavedVideoIsScannedOnceItIsInTheCameraFolder() {
        List<SaveVideoEvent> announced = new ArrayList<>();
        RxBus.getDefault().toObservable(SaveVideoEvent.class).subscribe(announced::add);
        WaterMarkOnlineActivity activity = openLinkScreen();
        parse(activity, "/cat.html", "保存视频");
        File saved = new File(CommonUtil.getCameraPath(), EncryptUtils.encryptMD5ToString(url("/media/clip.mp4")) + ".mp4");
        // the move into the camera folder waits on the io scheduler until the test lets it run
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            activity.findViewById(R.id.watermark_video_save).performClick();
            // The event arrives while the queued move has not run, so at this point the file is
            // neither in the camera folder nor scanned.
            waitFor(() -> !announced.isEmpty());
            assertFalse(saved.exists());
            assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
            // Running the queued io work performs the move, after which the scan is expected.
            io.triggerActions();
            waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
            assertTrue(saved.isFile());
        } finally {
            // Restored in finally, so later tests get real io threads even when this one fails.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    @Test
    public void aGifShowPageWithoutTheVideoMarkKeepsItsLink() {
        // The page has a caption but no video source, so the title comes from the caption and the
        // URL stays the page link.
        VideoInfo info = GifShowUtils.INSTANCE.getVideoInfo(url("/gifshow.html"));
        assertEquals("快手小猫", info.getTitle());
        assertEquals(url("/gifshow.html"), info.getUrl());
    }

    /** Opened as the home tab opens it, with storage granted and room on the disk. */
    private static WaterMarkOnlineActivity openLinkScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front so a save does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // OkDownload takes the app context from its manifest provider, which Android starts with the app
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.ft.watermark.com.liulishuo.okdownload");
        // Registers the cache path as 100,000 blocks with 50,000 free and 50,000 available, so the
        // disk reports room for downloads.
        ShadowStatFs.registerStats(PathUtils.getExternalAppCachePath(), 100_000, 50_000, 50_000);
        // A plain explicit intent with no extras, like the one the home tab starts.
        ActivityController<WaterMarkOnlineActivity> controller = Robolectric.buildActivity(WaterMarkOnlineActivity.class, new Intent(app, WaterMarkOnlineActivity.class)).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Parses the share text of a served page; done when the result shows and the save button names it. */
    private static void parse(WaterMarkOnlineActivity activity, String page, String saveText) {
        ((EditText) activity.findViewById(R.id.online_video_address)).setText("看看 " + url(page) + " 复制此链接");
        // Share text wraps the URL in other words, so every parse goes through link extraction.
        activity.findViewById(R.id.online_video_parse).performClick();
        TextView save = activity.findViewById(R.id.watermark_video_save);
        View result = activity.findViewById(R.id.watermark_layout_preview);
        // Both conditions are required, because a preview and label left from an earlier result
        // could satisfy either one alone.
        waitFor(() -> result.getVisibility() == View.VISIBLE && saveText.contentEquals(save.getText()));
    }

    /** Serves the test folder; answers Range requests (OkDownload asks for "bytes=0-0" first) and HEAD. */
    private static void serve(HttpExchange exchange) throws IOException {
        // The request path maps onto the temp folder, so /media/clip.mp4 is served from
        // FOLDER/media/clip.mp4.
        File file = new File(FOLDER.getRoot(), exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String name = file.getName();
        // The type is chosen by extension; any other file, such as an HLS segment, is labelled
        // video/mp4.
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp4");
        // With no Range header the whole file is sent with status 200.
        int from = 0, to = bytes.length - 1, status = 200;
        // String.valueOf turns a missing header into the text null, which never matches, so no
        // null check is needed.
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        if (range.find()) {
            from = Integer.parseInt(range.group(1));
            // An open end such as bytes=100- runs to the last byte, and a stated end is clamped to
            // it. For bytes=0-0 on a 1000-byte file this gives from 0, to 0, Content-Range bytes
            // 0-0/1000, and one byte sent.
            to = range.group(2).isEmpty() ? to : Math.min(Integer.parseInt(range.group(2)), to);
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        if (exchange.getRequestMethod().equals("HEAD")) {
            // HEAD reports the length the body would have, and -1 tells HttpServer that no body
            // follows.
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
            exchange.sendResponseHeaders(status, -1);
        } else {
            // the app names saved pictures by the millisecond, and Robolectric's clock moves only with the test
            if (name.equals("b.jpg")) sleep(300);
            exchange.sendResponseHeaders(status, to - from + 1);
            exchange.getResponseBody().write(bytes, from, to - from + 1);
        }
        exchange.close();
    }

    private static String url(String path) {
        // Loopback with the port the OS assigned.
        return "http://127.0.0.1:" + site.getAddress().getPort() + path;
    }

    private static void page(String name, String html) throws Exception {
        Files.write(new File(FOLDER.getRoot(), name).toPath(), html.getBytes("UTF-8"));
    }

    private static void ffmpeg(String... args) throws Exception {
        // -y overwrites existing outputs and -loglevel error limits output to errors.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(List.of(args));
        // Output goes to the test's console, and a non-zero exit fails class setup.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 1500 rounds of 20 ms of looper time plus a 20 ms real sleep, about 30 seconds of
        // wall time, so posted main-thread work and background threads both make progress.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
        // On timeout the message includes the latest toast and the backend call log, to show where
        // the flow stopped.
        assertTrue("timed out; toasts " + ShadowToast.shownToastCount() + ": " + ShadowToast.getTextOfLatestToast()
                + "; backend calls " + backend.calls(), condition.getAsBoolean());
    }

    /** The parse button and the clipboard offer share a 5-second window (Once "REST_LOAD", on the real clock). */
    private static void afterThrottle() {
        // 100 ms past the 5-second window, to leave a margin on the real clock.
        sleep(5100);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure rather than a sleep that ends early.
            throw new AssertionError(e);
        }
    }

    private static void idleFor(long millis) {
        // Advances only the looper clock, with no real wait, unlike waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
