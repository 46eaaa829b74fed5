/*
 * Draws a horizontal, draggable ruler under a fixed indicator line at the view's centre, with one
 * labelled major tick per integer from minValue to maxValue and four minor ticks between each
 * pair. setRange must run before the first measure, because onMeasure computes the tick spacing
 * and the drag limits only once and then sets initialized. Each move event shifts scrollX (where
 * the first major tick is drawn) and currentX by the finger's travel. updateValue then turns the
 * distance from the starting centre into a value clamped to the range. That value reaches the
 * ProgressListener through the handler, mapped by the same two-step formula as the labels, and
 * lifting the finger past either end snaps the ruler to that end.
 */
package com.ft.watermark.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.ft.watermark.R;
import com.ft.watermark.utils.ScreenUtil;

import app.callback.ProgressListener;

import java.math.BigDecimal;

public class HorizontalScaleView extends View {
    public ProgressListener valueChangeListener;
    // 大刻度的数组，最小值为 minValue，最大值为 maxValue，中间以 1 递增
    public int minValue;
    public int maxValue;
    /**
     * X pixel of the minValue major tick; every tick and the frame are drawn relative to it.
     */
    public float scrollX;
    // 当前界面的中心刻度的值
    public float currentValue;
    // 当前滑动到的 X 坐标值
    public float currentX;
    // 滑动开始之前的 X 坐标值
    public float lastX;
    // 上一次触摸的 X 坐标值
    public float lastTouchX;
    // 滑动开始之前的中心刻度的值
    public float centerValue;
    public int viewWidth;
    public int viewHeight;
    public int bottomY;
    /**
     * Limits for currentX, set to the centre minus or plus half the range in pixels, so at either
     * limit an end tick lies under the indicator.
     */
    public int maxX;
    public int minX;
    /**
     * 每一个 大刻度 之间小刻度的距离
     */
    public int tickGap;

    /**
     * 刻度画笔
     */
    public Paint scalePaint;
    /**
     * 细线的线宽
     */
    public final int thinStrokeWidth = ScreenUtil.dp2px(2);
    /**
     * 边框的线宽
     */
    public final int axisStrokeWidth = ScreenUtil.dp2px(0);
    /**
     * 两刻度之间的小空隙
     */
    public final int smallGap = ScreenUtil.dp2px(2);
    /**
     * 大刻度的长度
     */
    public final int markLength = ScreenUtil.dp2px(6);
    /**
     * 边框左右的留白
     */
    public final int edgePadding = ScreenUtil.dp2px(17);
    public RectF scaleRect;
    public String currentText;
    public int tickHeight;
    public int lineTopOffset;
    public Rect textBounds;
    public int unitWidth;

    public VelocityTracker velocityTracker;
    /**
     * Guards onMeasure so the layout values are computed only on the first pass.
     */
    public boolean initialized;
    public HorizontalScaleView(Context context) {
        super(context);
        initPaint();
    }

    public HorizontalScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public HorizontalScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        scalePaint = new Paint();
        scalePaint.setAntiAlias(true);
        scalePaint.setDither(true);
        scaleRect = new RectF();
        textBounds = new Rect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        scalePaint.setStyle(Paint.Style.FILL);
        // 绘制大刻度以及对应的数字
        for (int i = minValue; i <= maxValue; i++) {
            // Labels grow in two steps: 0.25 per tick up to i = 3, then 0.5 per tick. Example: i =
            // 0 reads 0.25, i = 3 reads 1.0, i = 4 reads 1.5 and i = 6 reads 2.5.
            if (i<=3) {
                currentText =String.valueOf(0.25+i*0.25);
            }else {
                currentText =String.valueOf(-0.5+i*0.5);
            }
            scalePaint.setColor(getResources().getColor(R.color.white));
            scalePaint.setTextSize(ScreenUtil.dp2px(12));
            scalePaint.getTextBounds(currentText, 0, currentText.length(), textBounds);// 获取当前文字的边界长宽，如果想要获取文字在当前字体下的长宽请使用paint.measureText

            // The label is centred on its tick by shifting it left by half the text width and half
            // the line width, and it sits above the major line by twice markLength plus the text
            // height.
            int currentTextWidth = textBounds.width();
            int currentTextHeight = textBounds.height();
            // 绘制当前大刻度对应的数字
            canvas.drawText(currentText, (i - minValue) * unitWidth + scrollX - (currentTextWidth >> 1) - (thinStrokeWidth >> 1), bottomY - lineTopOffset - markLength * 2 - currentTextHeight, scalePaint);
            // 绘制当前大刻度的刻度线
            scalePaint.setStrokeWidth(thinStrokeWidth);
            scalePaint.setColor(getResources().getColor(R.color.timeStyleUnselected));
            canvas.drawLine((i - minValue) * unitWidth + scrollX, bottomY - lineTopOffset - markLength, (i - minValue) * unitWidth + scrollX, bottomY - markLength, scalePaint);
            // 绘制当前小刻度的刻度线
            if (i == maxValue) {
                // The last major tick has no minor ticks after it.
                break;
            }
            scalePaint.setStrokeWidth(smallGap);
            // j runs from 1 to 4, each tick (smallGap + tickGap) further right; j = 5 is skipped
            // because 5 * (smallGap + tickGap) equals unitWidth and would land on the next major
            // tick.
            for (int j = 1; j < 6; j++) {
                if (j == 5) {
                    continue;
                }
                canvas.drawLine((i - minValue) * unitWidth + scrollX + (smallGap+tickGap) * j,
                        bottomY - lineTopOffset + ((lineTopOffset - tickHeight) >> 1)-10,
                        (i - minValue) * unitWidth + scrollX + (smallGap+tickGap) * j,
                        bottomY - lineTopOffset + ((lineTopOffset - tickHeight) >> 1) + tickHeight-10,
                        scalePaint);
            }

        }
        // 绘制表示当前刻度的刻度线
        scalePaint.setColor(Color.parseColor("#EFA004"));
        // The indicator stays at the view centre and does not move with scrollX; it has the same
        // height as the major lines.
        canvas.drawLine(viewWidth >> 1, bottomY - lineTopOffset - markLength, viewWidth >> 1, bottomY - markLength, scalePaint);

        //绘制矩形边框
        scalePaint.setStrokeWidth(axisStrokeWidth);
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setColor(Color.parseColor("#CCCCCC"));
        // The frame runs from edgePadding left of the first tick to edgePadding right of the last,
        // so it scrolls with the ticks.
        scaleRect.left = scrollX - edgePadding;
        scaleRect.top = bottomY - lineTopOffset - markLength * 2;
        scaleRect.right = scrollX+(maxValue - minValue) * unitWidth  + edgePadding;
        scaleRect.bottom = bottomY;
        canvas.drawRoundRect(scaleRect, 20, 20, scalePaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!initialized) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            bottomY =viewHeight;
            // Major lines take 58% of the height and minor ticks take 29%.
            lineTopOffset = (int) (viewHeight * 0.58);
            tickHeight = (int) (viewHeight * 0.29);
            tickGap =  ScreenUtil.dp2px(13);
            // With a 13dp tickGap and a 2dp line and gap, one unit is 65 + 2 + 8 = 75dp.
            unitWidth =  5 * (tickGap) + thinStrokeWidth + 4 * smallGap;// 两个大刻度之间的宽度
            // Example: range 0..8, unitWidth 75 and width 400 put the middle value 4 at 300px from
            // the first tick, so minX is -100, maxX is 500 and currentX starts at 200, the centre.
            minX = viewWidth / 2 - ((minValue + maxValue) / 2 - minValue) * unitWidth;
            maxX = viewWidth / 2 + ((maxValue + minValue) / 2 - minValue) * unitWidth;
            lastX = currentX = (minX + maxX) >> 1;// 一开始 currentX 的坐标应该是等于中间刻度 (minValue + maxValue) / 2 的坐标即当前 View 的中心
            // Starting scrollX at minX places the middle tick under the indicator.
            scrollX = minX;
            initialized = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                if (velocityTracker == null) {
                    // The tracker is obtained on the first down and cleared and reused on later
                    // ones.
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
                // dx is the leftward travel since the previous event, truncated to int;
                // subtracting it makes the ruler follow the finger.
                int dx = (int) (lastTouchX - x);
                // 左右滑动
                scrollX -= dx;
                currentX -= dx;
                updateValue();
                invalidate();
                lastTouchX = x;
                break;
            case MotionEvent.ACTION_UP:
                // Snapping happens only on lift; during the drag currentX may run past the limits
                // while currentValue stays clamped.
                clampPosition();
                break;
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;

        }
        // Returning true keeps the whole gesture coming to this view.
        return true;
    }

    public void setOnValueChangeListener(ProgressListener listener) {
        this.valueChangeListener = listener;
    }

    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        // >> 1 halves as an integer, so a range of 0..7 centres on 3; centerValue is the value
        // that belongs to lastX.
        currentValue = centerValue = (minValue + maxValue) >> 1;
    }

    public final void clampPosition() {
        if (currentX < minX) {
            currentX = minX;
            // Dragged left past the end: in the example, scrollX becomes -400, which puts the
            // value-8 tick at 200 under the indicator, matching currentValue clamped to maxValue.
            scrollX = minX - ((maxX - minX) >> 1);
            postInvalidate();
        } else if (currentX > maxX) {
            currentX = maxX;
            // Dragged right past the end: in the example, scrollX becomes 200, which puts the
            // first tick under the indicator, matching minValue.
            scrollX = minX + ((maxX - minX) >> 1);
            postInvalidate();
        }
    }

    // 更新当前坐标
    public final void updateValue() {
        // 中间变量
        float totalDistance = currentX - lastX;
        // The distance is measured from lastX, which onMeasure sets to the starting centre, so the
        // value is rebuilt from the whole drag and not from the last step.
        int wholeUnits = (int) (totalDistance / unitWidth); // 获取总移动距离中整倍数的一个单位宽度
        float remainder = totalDistance % unitWidth; // 获取总移动距离整的倍数之后剩余的坐标的像素值
        // Leftover pixels are rounded half up to whole minor steps worth 0.2 each. Example: 200px
        // with unitWidth 150 and a step of 30 gives 1 unit plus 50/30 ≈ 1.67, rounded to 2 steps,
        // so valueDelta is 1.4.
        int minorSteps = new BigDecimal(remainder
                / (tickGap + smallGap)).setScale(0, BigDecimal.ROUND_HALF_UP)
                .intValue();
        float valueDelta = wholeUnits + minorSteps * 0.2F;
        // 改变 currentValue
        if (centerValue - valueDelta > maxValue) {
            currentValue = maxValue;
        } else if (centerValue - valueDelta < minValue) {
            currentValue = minValue;
        } else {
            currentValue = centerValue - valueDelta;
        }
        // The listener runs later in handleMessage, on the looper this handler was bound to when
        // the view was built, not inside this touch event.
        handler.sendEmptyMessage(0);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (valueChangeListener != null) {
                // The value is rounded to hundredths, mapped like the labels, then rounded half up
                // to two places. Example: 2.4 gives 0.25 + 0.6 = 0.85, and 5.0 gives -0.5 + 2.5 =
                // 2.0.
                float fraction = Math.round(currentValue * 100f)/100f;
                if (fraction<=3) {
                    valueChangeListener.onFraction(new BigDecimal(0.25+fraction*0.25).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                }else {
                    valueChangeListener.onFraction(new BigDecimal(-0.50+fraction*0.50).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                }
            }
        }
    };

}
