package watermark.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ft.watermark.utils.NumerationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the mark and crop boxes follow: where a box starts, how it follows a drag, where it stops. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropRulesTest {

    /** The mark of the picture tool: placed inside the view around the tap, dragged up to the edges, resized, closed. */
    @Test
    public void markBoxStaysInsideTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoMarkView corner = new VideoMarkView(activity, 295, 205);
        corner.layout(0, 0, 300, 210);
        assertEquals(new RectF(200, 140, 300, 210), corner.getCurrentRect()); // a third of the view, pushed inside

        VideoMarkView mark = new VideoMarkView(activity, 10, 10);
        boolean[] closed = {false};
        mark.setListener(() -> closed[0] = true);
        mark.layout(0, 0, 300, 210);
        assertEquals(new RectF(0, 0, 100, 70), mark.getCurrentRect());
        assertFalse(touch(mark, MotionEvent.ACTION_DOWN, 150, 150)); // off the box: left to the layout beneath
        drag(mark, 50, 35, 250, 35, 10);
        assertEquals(new RectF(200, 0, 300, 70), mark.getCurrentRect()); // followed the finger up to the right edge
        drag(mark, 250, 35, 290, 75, 4);
        assertEquals(new RectF(200, 40, 300, 110), mark.getCurrentRect()); // held at the edge, slides down
        drag(mark, 298, 108, 260, 150, 1);
        assertEquals(new RectF(200, 40, 260, 150), mark.getCurrentRect()); // bottom-right corner resizes
        drag(mark, 260, 150, 205, 150, 1);
        assertEquals(new RectF(200, 40, 260, 150), mark.getCurrentRect()); // no narrower than two handle radii
        touch(mark, MotionEvent.ACTION_DOWN, 260, 40);
        touch(mark, MotionEvent.ACTION_UP, 262, 41);
        assertTrue(closed[0]); // a tap on the top-right cross
    }

    /** NumerationUtil.divide's two-decimal ratios pick the crop boxes' starting shape. */
    @Test
    public void cropBoxesStartByRoundedRatio() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(1.78, NumerationUtil.divide(16, 9, 2), 0);
        assertEquals(2.17, NumerationUtil.divide(2340, 1080, 2), 0);
        RatioCropView tall = new RatioCropView(activity);
        tall.layout(0, 0, 1080, 2340); // taller than 16:9: full width, 16:9 high, centred
        assertEquals(new RectF(0, 210, 1080, 2130), tall.getCurrentRect());
        RatioCropView exact = new RatioCropView(activity);
        exact.layout(0, 0, 1081, 1921); // 1.78 as well once rounded: full height, 9:16 wide, centred
        assertEquals(new RectF(0.5f, 0, 1080.5f, 1921), exact.getCurrentRect());
        // CropView2 on a landscape view: a square of 2/3 the height when the height passes 4/5 of the 320 px screen
        CropView2 high = new CropView2(activity);
        high.layout(0, 0, 600, 300);
        assertEquals(new RectF(200, 50, 400, 250), high.getCurrentRect());
        CropView2 low = new CropView2(activity);
        low.layout(0, 0, 600, 200);
        assertEquals(new RectF(200, 0, 400, 200), low.getCurrentRect());
    }

    /** Each crop box of the video screens dims the outside, leaves its box clear and moves with a drag. */
    @Test
    public void cropBoxesDrawAndFollowTheFinger() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (CropRectProvider crop : new CropRectProvider[]{new CropView(activity), new CropView2(activity), new RatioCropView(activity)}) {
            View view = crop.getRectView();
            view.layout(0, 0, 300, 400);
            RectF box = new RectF(crop.getCurrentRect());
            Bitmap shot = draw(view);
            assertEquals(0x80, Color.alpha(shot.getPixel(2, 2)));
            assertEquals(0, Color.alpha(shot.getPixel((int) box.centerX() + 7, (int) box.centerY() + 7)));
            drag(view, box.centerX(), box.centerY(), box.centerX() + 10, box.centerY() - 20, 2);
            box.offset(10, box.top >= 20 ? -20 : 0); // a box already at the top edge only slides sideways
            assertEquals(view.getClass().getSimpleName(), box, crop.getCurrentRect());
        }
        CropView2 fine = new CropView2(activity);
        fine.layout(0, 0, 300, 400);
        drag(fine, 150, 200, 163, 200, 10); // 1.3 px steps: none is lost to float rounding
        assertEquals(63, fine.getCurrentRect().left, 0.01);
        WatermarkCropView cut = new WatermarkCropView(activity);
        float[] cutAt = new float[2];
        cut.setListener(new WatermarkCropView.CutListener() {
            @Override
            public void onCutChanged(float left, float right, boolean leftMoved) {
                cutAt[0] = left;
                cutAt[1] = right;
            }

            @Override
            public void onCutFinished() {
            }
        });
        cut.setFrameListener(new WatermarkCropView.FrameListener() {
            @Override
            public void onFrameMoved(float x, float rightPosition) {
            }

            @Override
            public void onFrameReleased() {
            }
        });
        cut.layout(0, 0, 300, 60);
        draw(cut);
        drag(cut, 300, 30, 200, 30, 2); // the right handle
        assertEquals(new RectF(0, 0, 200, 60), cut.cropRect);
        assertEquals(200, cutAt[1], 0);
        assertEquals(0x80, Color.alpha(draw(cut).getPixel(250, 30)));
        touch(cut, MotionEvent.ACTION_DOWN, 260, 30);
        touch(cut, MotionEvent.ACTION_UP, 260, 30);
        assertEquals(260, cutAt[1], 0); // a tap right of the box moves its right edge there
    }

    private static Bitmap draw(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY, int steps) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= steps; i++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    private static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }
}
