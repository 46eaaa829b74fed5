/*
 * Draws a square, circular progress indicator: a thin track circle, a round-capped arc swept
 * clockwise from the top in proportion to progress over maxProgress, and the percentage text
 * centred inside. The constructor reads the ring width, arc width and track colour from styled
 * attributes and builds the three paints, and the setters change those paints and redraw. Progress
 * reaches onDraw in one of two ways: directly through setProgress, or frame by frame through
 * animateProgress, whose ValueAnimator writes the progress field and then records where it stopped
 * in lastProgress so the next animation starts there. drawArc and drawText both read the shared
 * progress and maxProgress on every draw.
 */
package com.ft.watermark.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ft.watermark.R;

/**
 * 自定义一个圆环形progress
 */
public class CircleProgressBar extends View {
    /**
     * Denominator for both the arc sweep and the percentage text, read on every draw.
     */
    public int maxProgress = 100;
    public int progress = 0;
    /**
     * Value the last animation ended at, used as the start of the next one; setProgress leaves it
     * untouched.
     */
    public int lastProgress = 0;
    public int firstColor;//第一圈的颜色
    public int secondColor;//第二圈的颜色
    public int circleWidth;//环的宽度
    /**
     * Stroke width of the progress arc; onDraw also uses it to inset both circles from the view
     * edge.
     */
    public int innerStrokeWidth;
    public Paint arcPaint;
    public Paint ringPaint;
    public Paint textPaint;

    public ValueAnimator animator;
    public String progressText;
    /**
     * -90 degrees puts the start of the arc at twelve o'clock, and Canvas angles grow clockwise
     * from there.
     */
    public float startAngle = -90f;
    public float sweepAngle;


    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获得我们所定义的自定义样式属性
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.circleProgressBar, defStyleAttr, 0);
        // Every index of the styleable is read, so an attribute not set in XML or a style takes the
        // fallback below.
        int n = a.length();
        for (int attr = 0; attr < n; attr++) {
            // attr 为 circleProgressBar 样式属性数组中的下标
            switch (attr) {
                case R.styleable.circleProgressBar_cpbRingWidth://宽度
                    // The fallback is 1.6dp converted to pixels for the current screen density,
                    // then truncated to an int.
                    circleWidth = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.6f, getResources().getDisplayMetrics()));
                    break;
                case R.styleable.circleProgressBar_cpbInnerWidth://宽度
                    innerStrokeWidth = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.8f, getResources().getDisplayMetrics()));
                    break;
                case R.styleable.circleProgressBar_cpbTrackColor://颜色
                    // 默认颜色为LTGRAY
                    firstColor = a.getColor(attr, Color.LTGRAY);
                    break;
            }
        }
        //注意，别忘记回收
        a.recycle();

        //背景圈画笔
        ringPaint = new Paint();
        //抗锯齿
        ringPaint.setAntiAlias(true);
        //防抖动
        ringPaint.setDither(true);
        //宽度
        ringPaint.setStrokeWidth(circleWidth);
        //颜色
        ringPaint.setColor(firstColor);

        //进度圈画笔
        arcPaint = new Paint();
        //抗锯齿
        arcPaint.setAntiAlias(true);
        //防抖动
        arcPaint.setDither(true);
        //宽度
        arcPaint.setStrokeWidth(innerStrokeWidth);
        //颜色
        arcPaint.setColor(Color.parseColor("#ffffff"));


        //画笔
        textPaint = new Paint();
        //抗锯齿
        textPaint.setAntiAlias(true);
        //防抖动
        textPaint.setDither(true);
        //居于环中
        textPaint.setTextAlign(Paint.Align.CENTER);
        //字体颜色
        textPaint.setColor(Color.parseColor("#ffffff"));
        //字体大小
        textPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        //描边宽度
        textPaint.setStrokeWidth(0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        /**
         * 中心区域的绘制
         */
        int centre = getWidth() / 2;
        // Worked radii: width 200px, arc stroke 10 and ring stroke 4 give centre 100, innerRadius
        // 90 and outlineRadius (int)(90 + 5 - 2) - 3 = 90, so the outer edge of the arc stroke
        // sits 5px inside the view edge; only the width is used, which works because onMeasure
        // keeps the view square.
        int innerRadius = (int) (centre - arcPaint.getStrokeWidth());
        int outlineRadius = (int) (innerRadius + arcPaint.getStrokeWidth() / 2 - ringPaint.getStrokeWidth() / 2) - 3;
        // The arc is drawn last, so it paints over the track ring wherever they overlap.
        drawRing(canvas, centre, outlineRadius);
        drawText(canvas, centre, outlineRadius);
        drawArc(canvas, centre, innerRadius);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // The spec sizes are used whatever their mode, and the smaller one sets both sides.
        setMeasuredDimension(Math.min(w, h), Math.min(w, h));
    }

    public void setCircleWidth(int circleWidth) {
        // The argument is taken in dp, and the field stores the resulting pixel value.
        this.circleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, circleWidth, getResources().getDisplayMetrics());
        ringPaint.setStrokeWidth(this.circleWidth);
        invalidate();
    }

    public void setFirstColor(int firstColor) {
        this.firstColor = firstColor;
        ringPaint.setColor(firstColor);
        invalidate();
    }

    public void setProgress(int progress) {
        // The input is scaled by maxProgress/100 with integer division and then clamped to 0..100.
        // Example: 150 with maxProgress 100 stays 150 and is clamped to 100, and -5 becomes 0.
        progress = (progress * maxProgress) /100;
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    public void setSecondColor(int secondColor) {
        this.secondColor = secondColor;
        // The second colour is the progress arc's; the ring keeps the first.
        arcPaint.setColor(secondColor);
        invalidate();
    }


    public final void drawText(Canvas canvas, int centre, int radius) {
        // The text is rebuilt from progress on every draw, so any text set by the animation
        // is replaced here. Example: progress 33 with maxProgress 200 shows 16%.
        progressText = (int) (progress * 100f / maxProgress * 1.0f) + "%";
        Rect bounds = new Rect();
        textPaint.getTextBounds(progressText, 0, progressText.length(), bounds);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Centres the text vertically: the baseline goes half the font's top-to-bottom height
        // below centre, minus the descent. Example: top -40 and bottom 10 give centre + 25 - 10 =
        // centre + 15.
        int baseline = centre + (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom;
        canvas.drawText(progressText, centre, baseline, textPaint);
    }

    /**
     * 画内圆
     */
    public final void drawRing(Canvas canvas, int centre, int radius) {
        //清除着色器
        ringPaint.setShader(null);
        //设置空心
        ringPaint.setStyle(Paint.Style.STROKE);
        //画出圆
        canvas.drawCircle(centre, centre, radius, ringPaint);
    }

    public final void drawArc(Canvas canvas, int centre, int radius) {
        //设置空心
        arcPaint.setStyle(Paint.Style.STROKE);
        //用于定义的圆弧的形状和大小的界限
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        //把进度线段改为圆弧
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // Example: progress 25 of 100 sweeps 90 degrees, from twelve o'clock to three o'clock.
        sweepAngle = (progress * 360f / maxProgress * 1.0f);
        //根据进度画弧度
        canvas.drawArc(oval, startAngle, sweepAngle, false, arcPaint);
    }

    public void animateProgress(int progress, boolean animate) {
        if (animate) {
            // A new animator is made on each call, and only the newest one is kept in animator for
            // cancelAnimation.
            animator = ValueAnimator.ofInt(lastProgress, progress);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int progress = (int) animation.getAnimatedValue();
                    // Writes the field directly, so animated values skip the scaling and clamping
                    // in setProgress.
                    CircleProgressBar.this.progress = progress;
                    progressText = CircleProgressBar.this.progress + "%";
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // ValueAnimator also calls onAnimationEnd after cancel, so a cancelled run
                    // records the value it had reached.
                    lastProgress = CircleProgressBar.this.progress;
                }
            });
            animator.setDuration(300);
            animator.start();
        } else {
            // Jumping without animation does not update lastProgress, so a later animation starts
            // from the last animated value.
            this.setProgress(progress);
        }
    }

    /**
     * cancel bar animation
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
