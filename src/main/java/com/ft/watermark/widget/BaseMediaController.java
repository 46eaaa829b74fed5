/*
 * Builds its three children in code: a time label, a seek bar that takes the remaining width, and
 * a second time label. The seek bar's progress and max are in milliseconds, and both labels show
 * minutes and seconds. Callers drive it from outside: setMax when the duration is known,
 * setProgress with setPlayTime or updateProgress as playback or the user moves. Touch handling is
 * left to the listener that setOnSeekBarChangeListener passes through to the seek bar.
 */
package com.ft.watermark.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Seek bar of the preview screens: play time, a seek bar in milliseconds, total time.
 */
public class BaseMediaController extends LinearLayout {

    private final TextView playTimeText;
    private final SeekBar progressSeekBar;
    private final TextView totalTimeText;

    public BaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playTimeText = createTimeText(context);
        progressSeekBar = new SeekBar(context);
        totalTimeText = createTimeText(context);
        addView(playTimeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 lets the seek bar take the space the two time labels leave.
        addView(progressSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(totalTimeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Both labels start at "00:00" until a duration arrives.
        setPlayTime(0);
        totalTimeText.setText(formatTime(0));
    }

    private static TextView createTimeText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // 8 dp is converted to pixels for the current screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        text.setPadding(padding, 0, padding, 0);
        return text;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        progressSeekBar.setOnSeekBarChangeListener(listener);
    }

    public SeekBar getProgressSeekBar() {
        return progressSeekBar;
    }

    public int getProgress() {
        return progressSeekBar.getProgress();
    }

    public void setProgress(int progress) {
        progressSeekBar.setProgress(progress);
    }

    public int getMax() {
        return progressSeekBar.getMax();
    }

    /**
     * The video duration in ms; also shown as the total time.
     */
    public void setMax(int max) {
        // max is treated as the duration, so the seek bar's range and the total label always
        // change together here.
        progressSeekBar.setMax(max);
        totalTimeText.setText(formatTime(max));
    }

    /**
     * Shows the play position (ms).
     */
    public void setPlayTime(int timeMs) {
        playTimeText.setText(formatTime(timeMs));
    }

    /**
     * Shows the position and the total time (both ms) while the seek bar moves.
     */
    public void updateProgress(int progress, int max) {
        // Unlike setMax, this only relabels the texts and does not move the seek bar or change its
        // range.
        playTimeText.setText(formatTime(progress));
        totalTimeText.setText(formatTime(max));
    }

    private static String formatTime(int timeMs) {
        // Negative times are clamped to 0. The seconds come from integer division, for example
        // 125,400 ms gives 125 s, which prints "02:05".
        int seconds = Math.max(timeMs, 0) / 1000;
        // Minutes are not wrapped into hours: 3,725,000 ms gives 3725 s, which prints "62:05".
        // Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
