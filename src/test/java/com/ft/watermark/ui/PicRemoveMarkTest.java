package com.ft.watermark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ft.net.bean.response.UserInfo;
import com.ft.watermark.R;
import com.ft.watermark.utils.CommonUtil;
import com.ft.watermark.widget.MarkRectLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.session.UserSession;
import watermark.crop.VideoMarkView;

/** Picture watermark removal: a picture picked for code 10 is converted and opened; a mark is placed, moved and removed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicRemoveMarkTest {

    /** Home tab, picture tool: the picked JPEG becomes a PNG in DCIM/temp and opens the mark screen on it. */
    @Test
    public void pickedJpegIsConvertedAndOpened() throws Exception {
        MainActivity activity = homeTab();
        File jpeg = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg"), 240, 160);
        Intent started = pick(activity, jpeg);
        assertEquals(PicRemoveMarkActivity.class.getName(), started.getComponent().getClassName());
        File png = new File(started.getStringExtra("SRC_PATH"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/temp"), png.getParentFile());
        assertTrue(png.getName().matches("tempCov_\\d+\\.png"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png.getPath(), o);
        assertEquals("image/png", o.outMimeType);
        assertEquals(240, o.outWidth);
        assertEquals(160, o.outHeight);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LoadingDialog"));
    }

    /**
     * A file Glide can't show is refused as damaged; a video, which Glide shows by a frame, passes that check and
     * gets the picture-format refusal of the conversion. Neither opens the mark screen or leaves the loading dialog.
     */
    @Test
    public void pickedNonPictureIsRefused() throws Exception {
        MainActivity activity = homeTab();
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File text = new File(cache, "note.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        assertNull(pick(activity, text));
        assertEquals("此视频已损坏", ShadowToast.getTextOfLatestToast());

        File clip = new File(cache, "clip.mp4");
        File frame = new File(cache, "frame.png");
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=duration=1:size=320x240:rate=25", clip.getPath()).inheritIO().start().waitFor());
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-i", clip.getPath(), "-frames:v", "1",
                frame.getPath()).inheritIO().start().waitFor());
        // Robolectric's MediaMetadataRetriever decodes nothing: it answers, for the clip Glide opens by descriptor,
        // the clip's first frame (from ffmpeg) as a device would
        Field fd = FileDescriptor.class.getDeclaredField("fd");
        fd.setAccessible(true);
        DataSource.setFileDescriptorTransform((descriptor, offset) -> {
            try {
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + fd.getInt(descriptor))).toString();
            } catch (Exception e) {
                return descriptor.toString();
            }
        });
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), -1, BitmapFactory.decodeFile(frame.getPath()));
        assertNull(pick(activity, clip));
        assertEquals("图片格式有误", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LoadingDialog"));
    }

    /** Mark screen: a tap adds one mark, a drag moves it over the logo, save removes it from the picture and opens the result. */
    @Test
    public void markIsPlacedMovedAndRemoved() throws Exception {
        File png = picture(new File(CommonUtil.getDCIMTemp(), "tempCov_1.png"), 240, 160);
        PicRemoveMarkActivity activity = openMarkScreen(png);
        MarkRectLayout marks = activity.findViewById(R.id.remove_mark_layout_marks);
        touch(marks, MotionEvent.ACTION_DOWN, 20, 20);
        touch(marks, MotionEvent.ACTION_UP, 20, 20);
        idle(100);
        assertEquals(1, marks.getChildCount());
        VideoMarkView mark = (VideoMarkView) marks.getChildAt(0);
        float scale = marks.getWidth() / 240f;
        dragMarkTo(marks, mark, 180 * scale, 50 * scale); // onto the logo
        RectF moved = mark.getCurrentRect();
        assertEquals(1, marks.getChildCount());
        assertEquals(180 * scale, moved.centerX(), 0.5);
        assertEquals(50 * scale, moved.centerY(), 0.5);

        Bitmap in = BitmapFactory.decodeFile(png.getPath());
        Bitmap out = BitmapFactory.decodeFile(save(activity));
        assertEquals(in.getWidth(), out.getWidth());
        assertEquals(in.getHeight(), out.getHeight());
        int left = (int) (moved.left / scale), top = (int) (moved.top / scale);
        int right = (int) (moved.right / scale), bottom = (int) (moved.bottom / scale);
        int maxOutside = 0;
        for (int py = 0; py < in.getHeight(); py++) {
            for (int px = 0; px < in.getWidth(); px++) {
                if (px >= left - 1 && px <= right + 1 && py >= top - 1 && py <= bottom + 1) continue;
                maxOutside = Math.max(maxOutside, distance(in.getPixel(px, py), out.getPixel(px, py)));
            }
        }
        assertTrue(maxOutside <= 6);
        assertTrue(distance(in.getPixel(180, 50), out.getPixel(180, 50)) > 100);
    }

    /**
     * The mark maps from the view to the picture's pixels by the shown width: also for a picture stored turned
     * (EXIF orientation 6), which the screen shows as stored, as ffmpeg reads it.
     */
    @Test
    public void markMapsToPicturePixelsOfTurnedPicture() throws Exception {
        File jpeg = picture(new File(CommonUtil.getDCIMTemp(), "turned.jpg"), 240, 160);
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        PicRemoveMarkActivity activity = openMarkScreen(jpeg);
        MarkRectLayout marks = activity.findViewById(R.id.remove_mark_layout_marks);
        assertEquals(1.5, marks.getWidth() / (double) marks.getHeight(), 0.02);
        touch(marks, MotionEvent.ACTION_DOWN, 20, 20);
        touch(marks, MotionEvent.ACTION_UP, 20, 20);
        idle(100);
        float scale = marks.getWidth() / 240f;
        dragMarkTo(marks, (VideoMarkView) marks.getChildAt(0), 180 * scale, 50 * scale);
        Bitmap out = BitmapFactory.decodeFile(save(activity));
        assertEquals(240, out.getWidth());
        assertEquals(160, out.getHeight());
        assertTrue(distance(Color.YELLOW, out.getPixel(180, 50)) > 100);
        assertTrue(distance(Color.rgb(30, 90, 200), out.getPixel(30, 130)) < 30);
    }

    static PicRemoveMarkActivity openMarkScreen(File picture) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PicRemoveMarkActivity.launcher.start(host, picture.getPath());
        PicRemoveMarkActivity activity = Robolectric.buildActivity(PicRemoveMarkActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ImageView shown = activity.findViewById(R.id.iv_src);
        waitUntil(() -> shown.getDrawable() != null);
        idle(100);
        return activity;
    }

    /** Drags the mark by its centre in small steps, as a finger does. */
    static void dragMarkTo(MarkRectLayout marks, VideoMarkView mark, float toX, float toY) {
        float x = mark.getCurrentRect().centerX(), y = mark.getCurrentRect().centerY();
        touch(marks, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(marks, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10);
        }
        touch(marks, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Clicks save and waits for the result screen; returns the picture it is opened on. */
    static String save(PicRemoveMarkActivity activity) throws Exception {
        activity.findViewById(R.id.tv_save).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicEditFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return finish.getStringExtra("src_path");
    }

    /** The home tab of a signed-in user who has granted storage access. */
    private static MainActivity homeTab() {
        ShadowChoreographer.setPaused(true); // the tutorial icon animates forever
        UserInfo user = new UserInfo();
        user.is_register = 1;
        UserSession.setCurrentUser(user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return activity;
    }

    /** Clicks the home tab's picture tool and hands the file back as PictureSelector does; returns the screen opened. */
    private static Intent pick(MainActivity activity, File file) throws Exception {
        Thread.sleep(900); // the picker turns down a second open within 800 ms (wall clock)
        ShadowToast.reset();
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.main_iv_pic_remove).performClick();
        idle(100);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(request.intent, shadowOf(activity).getNextStartedActivity());
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setAndroidQToPath(file.getPath());
        media.setMimeType("image/jpeg");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A blue picture with a yellow "logo" around pixel (180, 50). */
    static File picture(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(30, 90, 200));
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        canvas.drawRect(170, 42, 190, 58, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    static int distance(int a, int b) {
        return Math.max(Math.abs(Color.red(a) - Color.red(b)),
                Math.max(Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b))));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the main looper (and lets worker threads such as Glide's and ffmpeg's go on) until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
