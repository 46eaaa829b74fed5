/*
 * Drives video picking end to end under Robolectric. A home-screen tile first sends a logged-out
 * user to login; once a user is set, it opens the picture selector, whose result is routed to the
 * tool screen with the file's path and duration. A second test feeds selector results straight
 * into FunctionActivity's onActivityResult to check each request code's target and the refusal of
 * clips under five seconds. A backend server runs for the whole class, and the static user session
 * is cleared after each test so login state does not carry over.
 */
package com.ft.watermark.ui.video;

import static com.ft.watermark.ui.video.TestVideos.make;
import static com.ft.watermark.ui.video.TestVideos.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.ft.net.bean.response.UserInfo;
import com.ft.watermark.R;
import com.ft.watermark.ui.FunctionActivity;
import com.ft.watermark.ui.MainActivity;
import com.ft.watermark.ui.me.LoginActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import app.session.UserSession;
import server.BackendServer;

/** Picking a video for a tool: login, permission, the picture selector, and routing of its result. */
@RunWith(RobolectricTestRunner.class)
public class VideoPickTest {
    /**
     * Shared by all tests of the class; started once before them and stopped once after.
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

    @After
    public void logOut() {
        UserSession.currentUser = null;
    }

    @Test
    public void homeTileAsksForLoginThenPicksAVideoAndOpensTheTool() throws Exception {
        // Pauses the shadow Choreographer, so frame callbacks run only as the paused main looper's
        // clock is moved.
        ShadowChoreographer.setPaused(true);
        UserSession.currentUser = null;
        File video = make("pick.mp4", 6);
        // Storage permissions are granted up front, so after login the tile click is expected to
        // lead straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestVideos.idle(200);
        // Drops whatever setup started, so the next getNextStartedActivity call sees only what the
        // click starts.
        shadowOf(main).clearNextStartedActivities();

        main.findViewById(R.id.main_iv_video_cut_time).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A registered user (is_register 1) is the logged-in state the second click needs.
        UserInfo user = new UserInfo();
        user.setIs_register(1);
        UserSession.setCurrentUser(user);
        // the picker turns down an open within 800 ms of the last one (its clock is static; other tests moved it)
        Field lastOpen = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastOpen.setAccessible(true);
        lastOpen.setLong(null, 0L);
        main.findViewById(R.id.main_iv_video_cut_time).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // Hands the selector's result back to MainActivity; the routing that follows is awaited
        // with nextStarted rather than read at once.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, picked(video, 6000));

        Intent tool = nextStarted(main);
        assertEquals(VideoCutActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals(video.getPath(), tool.getStringExtra("SRC_PATH"));
        // The duration comes from the LocalMedia entry, 6000 ms.
        assertEquals(6000L, tool.getLongExtra("DURATION", 0));
    }

    @Test
    public void eachRequestCodeOpensItsToolAndShortVideosAreRefused() {
        File video = make("route.mp4", 6);
        FunctionActivity functions = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        Class<?>[] tools = {RemoveMarkHandActivity.class, VideoResizeActivity.class, VideoCutActivity.class,
                VideoMuteActivity.class, VideoModMd5Activity.class, VideoAccelerateActivity.class,
                VideoReverseActivity.class, VideoMirrorActivity.class, VideoCutToGifActivity.class};
        // Request code k must open tools[k - 1]; e.g. code 3 opens VideoCutActivity.
        for (int code = 1; code <= tools.length; code++) {
            functions.onActivityResult(code, Activity.RESULT_OK, picked(video, 6000));
            Intent tool = nextStarted(functions);
            assertEquals("code " + code, tools[code - 1].getName(), tool.getComponent().getClassName());
            assertEquals(video.getPath(), tool.getStringExtra("SRC_PATH"));
        }

        // 4999 ms is one millisecond under five seconds, so code 3 must show the length warning
        // and start nothing; the idle lets the toast post.
        functions.onActivityResult(3, Activity.RESULT_OK, picked(video, 4999));
        TestVideos.idle(500);
        assertEquals("视频不能少于5秒", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(functions).getNextStartedActivity());
    }

    /** The selector's own result intent for one chosen video (on Android Q+ it also fills androidQToPath). */
    private static Intent picked(File video, long durationMs) {
        // Path and androidQToPath hold the same file, so routing finds it whichever field it
        // reads.
        LocalMedia media = new LocalMedia();
        media.setPath(video.getPath());
        media.setAndroidQToPath(video.getPath());
        media.setMimeType("video/mp4");
        media.setDuration(durationMs);
        return PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media)));
    }
}
