package com.ft.watermark.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ft.watermark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The progress ring of the processing dialog and the time labels of the cut screens. */
@RunWith(RobolectricTestRunner.class)
public class WidgetViewsTest {

    /** A ring made without width or colour attributes draws with the fallback widths and colour. */
    @Test
    public void progressRingTakesItsFallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleProgressBar bar = new CircleProgressBar(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (1.6f * density), bar.ringPaint.getStrokeWidth(), 0);
        assertEquals((int) (4.8f * density), bar.arcPaint.getStrokeWidth(), 0);
        assertEquals(Color.LTGRAY, bar.ringPaint.getColor());
    }

    /** A time label takes a time before it is attached and keeps one text when attached again. */
    @Test
    public void timeLabelShowsItsTimeOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        CutTimeView label = new CutTimeView(activity);
        label.setTime("00:05");
        root.addView(label);
        root.removeView(label);
        root.addView(label);
        assertEquals(1, label.getChildCount());
        assertEquals("00:05", ((TextView) label.findViewById(R.id.cut_time_tv_time)).getText().toString());
    }
}
