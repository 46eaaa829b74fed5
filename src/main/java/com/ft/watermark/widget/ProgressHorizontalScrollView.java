package com.ft.watermark.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The frame strip under a preview: reports every scroll position and tells scrolls by the user
 * (finger down, and the fling after it until the strip stands still) from scrolls made in code.
 */
public class ProgressHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollX);
    }

    private OnScrollListener listener;
    private boolean userScrolling = false;
    private int lastScrollX;

    /** Clears userScrolling once the strip has not moved for 50 ms after the finger is lifted. */
    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == lastScrollX) {
                userScrolling = false;
            } else {
                lastScrollX = getScrollX();
                postDelayed(this, 50);
            }
        }
    };

    public ProgressHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public boolean isUserScrolling() {
        return userScrolling;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(settleCheck);
                userScrolling = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastScrollX = getScrollX();
                postDelayed(settleCheck, 50);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScroll(l);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(settleCheck);
        super.onDetachedFromWindow();
    }
}
