package com.ft.watermark.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.ft.watermark.utils.CommonUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Media for the video tests: short clips made with ffmpeg (testsrc picture, sine sound), made known to the
 * MediaMetadataRetriever as a device's media framework would know them, and checked with ffprobe/ffmpeg.
 */
final class TestVideos {
    static final int WIDTH = 320;
    static final int HEIGHT = 240;

    private TestVideos() {
    }

    /** A 320x240, 25 fps clip with a sine track, in the gallery's Movies folder. */
    static File make(String name, int seconds) {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        File file = new File(dir, name);
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + WIDTH + "x" + HEIGHT
                + ":rate=25", "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-c:v", "libx264",
                "-pix_fmt", "yuv420p", file.getPath());
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + WIDTH);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + HEIGHT);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + seconds * 1000);
        return file;
    }

    /** Starts a tool screen as the picker's routing does (SRC_PATH, DURATION) and lets its preview load. */
    static <T extends Activity> T open(Class<T> type, File video, long durationMs) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("SRC_PATH", video.getPath()).putExtra("DURATION", durationMs);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(1500);
        return activity;
    }

    /** Runs the main looper (and the clock) for about ms while background work (Glide, ffmpeg) goes on. */
    static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) step();
    }

    static void until(String what, BooleanSupplier done) {
        long end = System.nanoTime() + 60_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) fail("timed out waiting for " + what);
            step();
        }
    }

    /** The next activity the screen started, waiting for it (ffmpeg runs in the background). */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        until("next activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static File resultFile(Intent finish) {
        assertEquals(EditFinishActivity.class.getName(), finish.getComponent().getClassName());
        File out = new File(finish.getStringExtra("SRC_PATH"));
        assertEquals(CommonUtil.getCameraPath(), out.getParent());
        return out;
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** ffprobe's value of one entry, e.g. probe(f, "format=duration"), or "" for none. */
    static String probe(File file, String entries, String... streams) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        cmd.addAll(Arrays.asList(streams));
        cmd.addAll(Arrays.asList("-show_entries", entries, "-of", "default=nw=1:nk=1", file.getPath()));
        return new String(run(cmd.toArray(new String[0])), StandardCharsets.UTF_8).trim();
    }

    static double duration(File file) {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /** The frame at t seconds as 8-bit grey pixels, at the video's own size. */
    static byte[] grey(File file, double t) {
        return run("ffmpeg", "-v", "error", "-ss", String.valueOf(t), "-i", file.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "gray", "-");
    }

    /** Mean absolute difference of two grey frames of width w inside [x0,x1)x[y0,y1). */
    static double diff(byte[] a, byte[] b, int w, int x0, int y0, int x1, int y1) {
        long sum = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) sum += Math.abs((a[y * w + x] & 0xff) - (b[y * w + x] & 0xff));
        }
        return (double) sum / ((x1 - x0) * (y1 - y0));
    }

    static byte[] run(String... cmd) {
        try {
            Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            assertEquals(String.join(" ", cmd), 0, process.waitFor());
            return out.toByteArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
