/*
 * A frame layout that takes every touch gesture reaching its own handler and, when the finger
 * lifts, passes the lift point in this layout's coordinates to its OnPointListener.
 */
package com.ft.watermark.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * @describe 水印父布局，触摸事件拦截
 */
public class MarkRectLayout extends FrameLayout {
    public MarkRectLayout(@NonNull Context context) {
        this(context, null);
    }

    public MarkRectLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MarkRectLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context,attrs, defStyleAttr);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // The listener is called directly, so one must be set before any gesture ends.
                pointListener.onPoint(event.getX(), event.getY());
                break;
            default:
        }
        // Returning true claims the gesture from its DOWN, which is what lets the UP reach this
        // handler.
        return true;
    }

    public OnPointListener pointListener;

    public void setOnPointListener(OnPointListener l) {
        pointListener = l;
    }

    public interface OnPointListener {

        /**
         * 获取抬起时的坐标
         */
        void onPoint(float x, float y);

    }
}
