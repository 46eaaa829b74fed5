/*
 * Runs each video tool screen on a fresh six-second 320x240 clip made by TestVideos. Each test
 * taps the control that starts the work, waits for the screen to start its next activity, and then
 * checks the output file with ffprobe or by comparing grey frames. Touch drags move the cut strip
 * and the speed scale, and reflection sets the reward flag for the resume path. Two tests feed a
 * file of 4096 zero bytes to check that an unreadable preview or a failing ffmpeg run ends in a
 * toast rather than a result. One test drives RxFFmpegHand directly to check its progress events.
 */
package com.ft.watermark.ui.video;

import static com.ft.watermark.ui.video.TestVideos.HEIGHT;
import static com.ft.watermark.ui.video.TestVideos.WIDTH;
import static com.ft.watermark.ui.video.TestVideos.diff;
import static com.ft.watermark.ui.video.TestVideos.duration;
import static com.ft.watermark.ui.video.TestVideos.grey;
import static com.ft.watermark.ui.video.TestVideos.make;
import static com.ft.watermark.ui.video.TestVideos.nextStarted;
import static com.ft.watermark.ui.video.TestVideos.open;
import static com.ft.watermark.ui.video.TestVideos.probe;
import static com.ft.watermark.ui.video.TestVideos.resultFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ft.watermark.R;
import com.ft.watermark.handler.RxFFmpegHand;
import com.ft.watermark.utils.FFmpegUtil;
import com.ft.watermark.utils.MD5Util;

import app.base2.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each video tool, run from its screen on a short real clip; the result file is checked with ffprobe. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

    @Test
    public void removeMarkHandBlursTheMarkedRegionOnly() {
        File src = make("mark.mp4", 6);
        RemoveMarkHandActivity activity = open(RemoveMarkHandActivity.class, src, 6000);
        // the screen places one mark over the top-left third of the picture
        activity.findViewById(R.id.mark_hand_tv_ok).performClick();
        File out = resultFile(nextStarted(activity));
        // Grey frames are one byte per pixel, so a length of WIDTH*HEIGHT (76800) shows the output
        // kept the 320x240 size.
        byte[] before = grey(src, 1), after = grey(out, 1);
        assertEquals(WIDTH * HEIGHT, after.length);
        // Inside the marked area (x 10..96, y 10..70) the mean pixel change must exceed 10, while
        // the bottom-right quarter (x 160..320, y 120..240) must stay under 2.
        assertTrue(diff(before, after, WIDTH, 10, 10, 96, 70) > 10);
        assertTrue(diff(before, after, WIDTH, 160, 120, WIDTH, HEIGHT) < 2);
    }

    @Test
    public void resizeCropsToNineBySixteen() {
        File src = make("resize.mp4", 6);
        VideoResizeActivity activity = open(VideoResizeActivity.class, src, 6000);
        activity.findViewById(R.id.resize_cb_916).performClick();
        // Lets the checkbox's change settle before Next is pressed.
        TestVideos.idle(300);
        activity.findViewById(R.id.resize_tv_next).performClick();
        String[] size = probe(resultFile(nextStarted(activity)), "stream=width,height", "-select_streams", "v:0").split("\\s+");
        int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
        // Height must stay near 240 and width/height near 9/16 = 0.5625 within 0.02; e.g. 134x238
        // gives 0.563.
        assertTrue(height > HEIGHT - 10);
        assertEquals(9 / 16.0, (double) width / height, 0.02);
    }

    @Test
    public void cutKeepsTheSpanUpToTheDraggedEnd() {
        File src = make("cut.mp4", 6);
        VideoCutActivity activity = open(VideoCutActivity.class, src, 6000);
        View frame = activity.getFrameView();
        // drag the right handle of the time strip to its middle: the cut keeps 0 s .. 3 s
        drag(frame, frame.getWidth() - 2, frame.getWidth() / 2f, frame.getHeight() / 2f);
        activity.findViewById(R.id.cut_video_tv_next).performClick();
        assertEquals(3.0, duration(resultFile(nextStarted(activity))), 0.2);
    }

    @Test
    public void muteDropsTheSound() {
        File src = make("mute.mp4", 6);
        VideoMuteActivity activity = open(VideoMuteActivity.class, src, 6000);
        activity.findViewById(R.id.mute_video_tv_start).performClick();
        File out = resultFile(nextStarted(activity));
        // ffprobe prints one codec_type line per stream, so exactly "video" means a single video
        // stream and no audio.
        assertEquals("video", probe(out, "stream=codec_type"));
        assertEquals(6.0, duration(out), 0.2);
    }

    @Test
    public void modMd5WritesAPlayableCopyWithAnotherMd5() {
        File src = make("md5.mp4", 6);
        VideoModMd5Activity activity = open(VideoModMd5Activity.class, src, 6000);
        String sourceMd5 = MD5Util.getFileMD5(src);
        // Before the start, the screen must already show the source file's MD5.
        assertEquals(sourceMd5, ((TextView) activity.findViewById(R.id.mod_md5_tv_src)).getText().toString());
        activity.findViewById(R.id.mod_md5_video_tv_start).performClick();
        Intent finish = nextStarted(activity);
        File out = resultFile(finish);
        assertNotEquals(sourceMd5, MD5Util.getFileMD5(out));
        // The finish intent must carry the new file's MD5 as MD5_RESULT and the old one as
        // MD5_SOURCE.
        assertEquals(MD5Util.getFileMD5(out), finish.getStringExtra("MD5_RESULT"));
        assertEquals(sourceMd5, finish.getStringExtra("MD5_SOURCE"));
        // A changed hash alone is not enough: the copy must still probe as a 6 s video.
        assertEquals(6.0, duration(out), 0.2);
    }

    @Test
    public void accelerateAtTwiceTheSpeedHalvesTheLengthAndKeepsTheSound() {
        File src = make("speed.mp4", 6);
        VideoAccelerateActivity activity = open(VideoAccelerateActivity.class, src, 6000);
        View scale = activity.findViewById(R.id.horizontal_scale);
        // drag the scale far to the left: its top value, 2x
        drag(scale, scale.getWidth() / 2f, scale.getWidth() / 2f - 300, scale.getHeight() / 2f);
        // Lets the label update before it is read.
        TestVideos.idle(100);
        assertEquals("2.0X", ((TextView) activity.findViewById(R.id.tv_speed_value)).getText().toString());
        activity.findViewById(R.id.video_acce_tv_ok).performClick();
        File out = resultFile(nextStarted(activity));
        // 6 s at 2x gives 3 s, and the codec_type list must still include an audio stream.
        assertEquals(3.0, duration(out), 0.2);
        assertTrue(probe(out, "stream=codec_type").contains("audio"));
    }

    @Test
    public void reversePlaysTheFramesBackwards() {
        File src = make("reverse.mp4", 6);
        VideoReverseActivity activity = open(VideoReverseActivity.class, src, 6000);
        activity.findViewById(R.id.reverse_video_tv_start).performClick();
        File out = resultFile(nextStarted(activity));
        byte[] first = grey(out, 0);
        // At 25 fps the source's last frame is at 149/25 = 5.96 s; the output's first frame must
        // be at least three times closer to that frame than to the source's first, in mean grey
        // difference.
        assertTrue(diff(first, grey(src, 5.96), WIDTH, 0, 0, WIDTH, HEIGHT) * 3 < diff(first, grey(src, 0), WIDTH, 0, 0, WIDTH, HEIGHT));
    }

    @Test
    public void mirrorFlipsLeftToRight() {
        File src = make("mirror.mp4", 6);
        VideoMirrorActivity activity = open(VideoMirrorActivity.class, src, 6000);
        activity.findViewById(R.id.mirror_cb_horizontal).performClick();
        activity.findViewById(R.id.mirror_tv_next).performClick();
        byte[] in = grey(src, 1), out = grey(resultFile(nextStarted(activity)), 1), mirrored = new byte[in.length];
        // For pixel i, column c = i % WIDTH maps to column WIDTH - 1 - c of the same row; e.g. i =
        // 5 reads in[314].
        for (int i = 0; i < in.length; i++) mirrored[i] = in[i - i % WIDTH + WIDTH - 1 - i % WIDTH];
        assertTrue(diff(out, mirrored, WIDTH, 0, 0, WIDTH, HEIGHT) < 2);
        // This second check keeps a frame that looks the same both ways from passing as mirrored.
        assertTrue(diff(out, in, WIDTH, 0, 0, WIDTH, HEIGHT) > 20);
    }

    @Test
    public void cutToGifMakesAGifOfTheClip() {
        File src = make("gif.mp4", 6);
        VideoCutToGifActivity activity = open(VideoCutToGifActivity.class, src, 6000);
        activity.findViewById(R.id.tv_save).performClick();
        Intent next = nextStarted(activity);
        // A GIF goes to EditFinishImageActivity rather than EditFinishActivity, so resultFile's
        // checks do not apply and the path is read directly.
        assertEquals(EditFinishImageActivity.class.getName(), next.getComponent().getClassName());
        File gif = new File(next.getStringExtra("SRC_PATH"));
        // With nw=1:nk=1 ffprobe prints bare values one per line: codec gif, width 480 and height
        // 360, still 4:3 like the 320x240 source.
        assertEquals("gif\n480\n360", probe(gif, "stream=codec_name,width,height"));
        assertEquals(6.0, duration(gif), 0.3);
    }

    @Test
    public void editOpensTheCutToolOnItsVideo() {
        File src = make("edit.mp4", 6);
        VideoEditActivity activity = open(VideoEditActivity.class, src, 6000);
        activity.findViewById(R.id.video_edit_video_tv_time_cut).performClick();
        // Read without waiting: the edit screen starts the cut tool straight from the click, and
        // must finish itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(src.getPath(), next.getStringExtra("SRC_PATH"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modMd5ShowsAFailedCopyWhenTheScreenResumesRewarded() throws Exception {
        File src = make("md5-gone.mp4", 6);
        ActivityController<VideoModMd5Activity> controller = Robolectric.buildActivity(VideoModMd5Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoModMd5Activity.class)
                        .putExtra("SRC_PATH", src.getPath()).putExtra("DURATION", 6000L)).setup();
        TestVideos.idle(1500);
        VideoModMd5Activity activity = controller.get();
        // Deleting the source before the start makes the copy fail, which must end in the failure
        // toast.
        assertTrue(src.delete());
        activity.findViewById(R.id.mod_md5_video_tv_start).performClick();
        TestVideos.until("failure", () -> "MD5修改失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // the reward ad closes: the screen resumes with the reward flag set
        controller.pause();
        // setRewarded is private to RecordActivity, so it is reached by reflection between pause
        // and resume.
        Method setRewarded = RecordActivity.class.getDeclaredMethod("setRewarded", boolean.class);
        setRewarded.setAccessible(true);
        setRewarded.invoke(activity, true);
        controller.resume();
        // On that resume the missing result must show the damaged-file toast and start no finish
        // screen.
        assertEquals("视频文件已损坏，请尝试更换其他视频！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aVideoWhosePreviewCannotBeDecodedClosesEachToolWithAMessage() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "unreadable.mp4");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // 4096 zero bytes: a file that holds no decodable video.
            out.write(new byte[4096]);
        }
        // as on a device: bytes that are no picture decode to nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        List<Class<? extends Activity>> tools = Arrays.asList(VideoCutActivity.class, VideoReverseActivity.class,
                RemoveMarkHandActivity.class, VideoResizeActivity.class, VideoMuteActivity.class,
                VideoModMd5Activity.class, VideoAccelerateActivity.class, VideoMirrorActivity.class,
                VideoCutToGifActivity.class);
        List<String> stuck = new ArrayList<>();
        for (Class<? extends Activity> tool : tools) {
            // Cleared per tool, so a toast from the previous screen cannot count for this one.
            ShadowToast.reset();
            Activity activity = open(tool, broken, 6000);
            // Every tool that is not finishing or showed no toast is collected, so a failure names
            // all stuck screens at once.
            if (!activity.isFinishing() || ShadowToast.getTextOfLatestToast() == null) stuck.add(tool.getSimpleName());
        }
        assertEquals(new ArrayList<String>(), stuck);
    }

    @Test
    public void anFfmpegFailureReachesTheScreen() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.mp4");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[4096]);
        }
        VideoReverseActivity activity = open(VideoReverseActivity.class, broken, 6000);
        activity.findViewById(R.id.reverse_video_tv_start).performClick();
        // ffmpeg's failure on the broken file must surface as the damaged-file toast.
        TestVideos.until("error toast", () -> "视频文件已损坏，请尝试更换其他视频！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The progress dialog must be gone from the fragment manager once the error is shown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("HandleProgressDialog"));
    }

    @Test
    public void progressOfARunIsReportedInPercentUpToTheEnd() {
        File src = make("progress.mp4", 6);
        List<String> events = new ArrayList<>();
        // One handler serves both commands; its listener records begin, each percent, complete and
        // error as strings in order.
        RxFFmpegHand hand = new RxFFmpegHand(new RxFFmpegHand.OnStatusChangedListener() {
            public void onBegin() { events.add("begin"); }
            public void onProgress(int progress, int progressTime) { events.add("" + progress); }
            public void onComplete() { events.add("complete"); }
            public void onError(String errorMessage) { events.add("error"); }
            public void onContinue() { }
        });
        // a cut reports against its -t length, a whole-file run against the input's duration
        for (String[] cmd : new String[][]{
                FFmpegUtil.cutVideo(src.getPath(), WIDTH, 1000, 2000, src.getParent() + "/p1.mp4"),
                FFmpegUtil.reverseVideo(src.getPath(), src.getParent() + "/p2.mp4")}) {
            events.clear();
            hand.executeFFmpegCmd(cmd);
            // handleComplete and error are fields of the handler that the loop polls until one is
            // set.
            TestVideos.until("run", () -> hand.handleComplete || hand.error);
            assertEquals("begin", events.get(0));
            assertEquals("complete", events.get(events.size() - 1));
            int last = -1;
            // Every percent between begin and complete must be nondecreasing and at most 100, and
            // the last must reach 90.
            for (String e : events.subList(1, events.size() - 1)) {
                int p = Integer.parseInt(e);
                assertTrue(events.toString(), p >= last && p <= 100);
                last = p;
            }
            assertTrue(events.toString(), last >= 90);
        }
    }

    private static void drag(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        // Down, a midway move, the final move and up, 50 ms apart under one down time t, make one
        // continuous gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, y, 0));
        // A zero width would mean the view was never laid out, so the coordinates taken from
        // getWidth() pointed nowhere.
        assertFalse(view.getWidth() == 0);
    }
}
