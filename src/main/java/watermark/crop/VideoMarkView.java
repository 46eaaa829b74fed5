/*
 * Shows a grey box over the view that the user can drag, resize from four round corner handles,
 * and dismiss by tapping the X drawn on its top-right handle. The constructor stores a start
 * point, and onSizeChanged centres a box a third of the view's width and height on that point,
 * shifting it back inside the view. onTouchEvent picks a corner or the body on ACTION_DOWN,
 * updates cropRect on each move and redraws. On ACTION_UP, a short tap on the top-right handle
 * calls the CloseListener given to setListener.
 */
package watermark.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ft.watermark.R;
import com.ft.watermark.utils.LogUtils;
import com.ft.watermark.utils.ScreenUtil;

/**
 * <p>Description  : 拖拽剪裁框，带删除.</p>
 */
public class VideoMarkView extends View {
    public int viewWidth;
    public int viewHeight;
    public RectF cropRect;
    public Paint fillPaint;
    public Paint linePaint;
    public Paint cornerPaint;
    /**
     * Start of the current body drag step; it is reset after each accepted move, but it stays at
     * the ACTION_DOWN point during corner resizes, which the close-tap check relies on.
     */
    public float downX;
    public float downY;
    /**
     * 0 for a body drag, 1 to 4 for the corner grabbed at ACTION_DOWN, clockwise from top-left; 2
     * also marks the close handle.
     */
    public int dragMode = 0;
    public float touchRadius = 0;
    public float touchX;
    public float touchY;
    /**
     * Radius of the corner circles, a fortieth of the screen width; it is also half the smallest
     * side a corner resize may leave.
     */
    public int handleRadius;
    public CloseListener listener;
    /**
     * Point in view pixels that the initial box is centred on, clamped into the view by
     * onSizeChanged.
     */
    public float startX = 0;
    public float startY = 0;

    public VideoMarkView(Context context, float startX, float startY) {
        super(context);
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The box is filled first so the outline and the handles draw over it.
        canvas.drawRect(cropRect, fillPaint);
        canvas.drawLine(cropRect.left, cropRect.top, cropRect.right, cropRect.top, linePaint); // top line
        canvas.drawLine(cropRect.left, cropRect.top, cropRect.left, cropRect.bottom, linePaint); // left line
        canvas.drawLine(cropRect.right, cropRect.top, cropRect.right, cropRect.bottom, linePaint); // right line
        canvas.drawLine(cropRect.left, cropRect.bottom, cropRect.right, cropRect.bottom, linePaint); // bottom line

        canvas.drawCircle(cropRect.left, cropRect.top, handleRadius, linePaint); // top/left
        canvas.drawCircle(cropRect.right, cropRect.top, handleRadius, linePaint); // top/right
        canvas.drawCircle(cropRect.left, cropRect.bottom, handleRadius, linePaint); // bottom/left
        canvas.drawCircle(cropRect.right, cropRect.bottom, handleRadius, linePaint); // bottom/right

        // Two black diagonals, each spanning handleRadius in each direction across the top-right
        // handle, form the X that a tap uses to close.
        canvas.drawLine(cropRect.right - handleRadius/2f, cropRect.top - handleRadius/2f, cropRect.right + handleRadius/2f, cropRect.top + handleRadius/2f, cornerPaint);
        canvas.drawLine(cropRect.right - handleRadius/2f, cropRect.top + handleRadius/2f, cropRect.right + handleRadius/2f, cropRect.top - handleRadius/2f, cornerPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Touch distance for grabbing a corner: a tenth of the shorter view side.
        touchRadius = Math.min(w, h) / 10f;
        handleRadius = (ScreenUtil.getScreenWidth(getContext())) / 40 ;

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(getContext().getResources().getColor(R.color.color_cc666666));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(5);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(6);
        linePaint.setStyle(Paint.Style.FILL);

        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true);
        cornerPaint.setColor(Color.BLACK);
        cornerPaint.setStrokeWidth(4);

        cropRect = new RectF();
        float width = viewWidth / 3f;
        float height = viewHeight / 3f;
        // The value held in left is used as the right edge and top as the bottom, so the box is
        // centred on the start point. A box past the right or bottom border is pinned to it, and
        // one crossing zero is moved to start at zero. E.g. a 900x600 view with start (50, 500)
        // gives a 300x200 box: 200 minus 300 is below zero, so right becomes 300, bottom 600 is
        // pinned, and the result is (0, 400, 300, 600).
        float left = startX + width/2f;
        float top = startY + height/2f;
        if (left > viewWidth) {
            left = viewWidth;
        } else if (left - width <= 0f) {
            left = width;
        }
        if (top >= viewHeight) {
            top = viewHeight;
        } else if (top - height <= 0f) {
            top = height;
        }
        cropRect.set(left - width, top - height, left, top);
        LogUtils.i("video mark width=" + viewWidth + ",height=" + viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        // A body touch is declined with false when getEditAction refuses it, which includes a
        // touch outside the box, so the rest of that gesture is not delivered to this view;
        // ACTION_DOWN itself never changes the box.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragMode = getTouchedHandle();
            if ((dragMode == 0) && getEditAction() == -1024) {
                return false;
            }
            return true;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragMode == 0) {
                // drag
                int action = getEditAction();
                // Each edge moves by the finger distance since downX/downY, and each edge is
                // clamped to 0..view size on its own.
                float left = cropRect.left + (touchX - downX);
                float right = cropRect.right + (touchX - downX);
                float top = cropRect.top + (touchY - downY);
                float bottom = cropRect.bottom + (touchY - downY);
                left = clamp(left, viewWidth);
                right = clamp(right, viewWidth);
                top = clamp(top, viewHeight);
                bottom = clamp(bottom, viewHeight);

                // getEditAction checks the current touch point, so once the finger slides outside
                // the box the drag stops updating and the event is declined.
                if (action == -1024) {
                    return false;
                } else if (action == 92) {
                    // Clamping one edge but not the other changes the width, and then the
                    // horizontal move is dropped; e.g. with view width 900 and box 600..900 moved
                    // by +30, left is 630 and right clamps to 900, and since 270 differs from 300
                    // the box stays at 600..900.
                    if (Math.abs(right - left - cropRect.width()) > 0.001) {
                        right = cropRect.right;
                        left = cropRect.left;
                    }
                    if (Math.abs(bottom - top - cropRect.height()) > 0.001) {
                        bottom = cropRect.bottom;
                        top = cropRect.top;
                    }

                    downX = touchX;
                    downY = touchY;
                    cropRect.set(left, top, right, bottom);
                }
            } else {
                // Clamping the touch into the view keeps the grabbed corner inside it.
                touchX = clamp(touchX, viewWidth);
                touchY = clamp(touchY, viewHeight);

                switch (dragMode) {
                    case 1: // top/left
                        // A corner follows the finger only while both sides stay longer than 2 *
                        // handleRadius; e.g. with handleRadius 27 the box cannot shrink to 54 px
                        // or less per side.
                        if (touchX + handleRadius * 2 < cropRect.right && touchY + handleRadius * 2 < cropRect.bottom)
                            cropRect.set(touchX, touchY, cropRect.right, cropRect.bottom);
                        break;
                    case 2: // top/right
                        if (touchX - handleRadius * 2 > cropRect.left && touchY + handleRadius * 2 < cropRect.bottom)
                            cropRect.set(cropRect.left, touchY, touchX, cropRect.bottom);
                        break;
                    case 3: // bottom/right
                        if (touchX - handleRadius * 2 > cropRect.left && touchY - handleRadius * 2 > cropRect.top)
                            cropRect.set(cropRect.left, cropRect.top, touchX, touchY);
                        break;
                    case 4: // bottom/left
                        if (touchX + handleRadius * 2 < cropRect.right && touchY - handleRadius * 2 > cropRect.top)
                            cropRect.set(touchX, cropRect.top, cropRect.right, touchY);
                        break;
                }
            }
            postInvalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // 点删除按钮回调删除
            if (dragMode == 2) { // top/right
                // A tap counts when the finger lifts less than 10 px from the ACTION_DOWN point on
                // each axis. downX/downY do not move during corner drags, so a longer drag of the
                // top-right corner resizes the box without closing it.
                if ((Math.abs(event.getX() - downX) < 10f) && (Math.abs(event.getY() - downY) < 10f)) {
                    listener.onClose();
                }
                // ACTION_UP on the top-right handle is consumed whether or not it closes the box.
                return true;
            }
           return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    // 获取被触摸到的是哪个角
    public final int getTouchedHandle() {
        int result = 0;
        if (isNearPoint(touchX, touchY, cropRect.left, cropRect.top)) result = 1; // top/left
        else if (isNearPoint(touchX, touchY, cropRect.left, cropRect.bottom)) result = 4; // bottom/left
        else if (isNearPoint(touchX, touchY, cropRect.right, cropRect.top)) result = 2; // top/right
        else if (isNearPoint(touchX, touchY, cropRect.right, cropRect.bottom)) result = 3; // bottom/right
        return result;
    }

    /**
     * 判断两个点之间距离是否到达测量点的距离
     */
    public boolean isNearPoint(float x1, float y1, float x2, float y2) {
        float dx = Math.abs(x1 - x2);
        float dy = Math.abs(y1 - y2);
        return Math.pow(dx*dx + dy*dy, 0.5f) <= touchRadius;
    }

    /**
     * Limits a value to 0..maxValue, checking zero first.
     */
    public final float clamp(float nowValue, float maxValue) {
        if (nowValue < 0) return 0;
        else if (nowValue > maxValue) return maxValue;
        return nowValue;
    }

    // 点击"x"回调
    public interface CloseListener {
        void onClose();
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    /**
     * Returns -1024 to refuse a body drag when the box already crosses the view border, when the
     * touch point is not inside the box, or when the box fills the view exactly; otherwise returns
     * 92. RectF.contains excludes the right and bottom edges.
     */
    public int getEditAction() {
        if (isOutOfBounds()) {
            //边界有越界
            return -1024;
        }
        if (!cropRect.contains(touchX, touchY)) {
            return -1024;
        } else {
            if ((cropRect.right - cropRect.left == viewWidth) && (cropRect.bottom - cropRect.top == viewHeight)) {
                return -1024;
            }
        }

        return 92;
    }

    /**
     * Exact border positions count as inside.
     */
    public boolean isOutOfBounds() {
        return (cropRect.left < 0) || (cropRect.right > viewWidth)
                || (cropRect.top < 0) || (cropRect.bottom > viewHeight);
    }

    /**
     * Returns the live box itself, so a caller sees later drags and resizes.
     */
    public RectF getCurrentRect() {
        return cropRect;
    }

    public float getMHeight() {
        return viewHeight;
    }

    public float getMWidth() {
        return viewWidth;
    }
}
