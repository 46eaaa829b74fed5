/*
 * Shows a crop rectangle over a darkened view that the user can move and resize, and exposes it
 * through CropRectProvider. onSizeChanged has to run before drawing or touch handling, because it
 * builds the paints, the mask bitmap and the first square cropRect from the view size. On each
 * ACTION_DOWN, onTouchEvent decides whether the finger grabbed a corner (dragMode 1 to 4) or the
 * body (0). On each move it then either shifts the whole rectangle inside the view or moves the
 * grabbed corner, and requests a redraw. onDraw reads the same cropRect to paint the dim mask with
 * a clear hole, the outline, a thirds grid and thick corner marks.
 */
package watermark.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.ft.watermark.utils.LogUtils;
import com.ft.watermark.utils.NumerationUtil;
import com.ft.watermark.utils.ScreenUtil;

import app.util.DensityUtils;

/**
 * <p>Description  : CropView.</p>
 */
public class CropView2 extends View implements CropRectProvider {

    /**
     * Distance in pixels within which a touch counts as grabbing a corner; onSizeChanged sets it
     * to a tenth of the shorter side, e.g. 108 for a 1080x1500 view.
     */
    public float touchRadius = 0;
    /**
     * Latest touch position; getTouchedHandle and the corner cases of onTouchEvent read it, so it
     * is stored before anything else in each event.
     */
    public float touchX;
    public float touchY;
    /**
     * Reference point for body drags; it is reset to the current touch after each accepted move,
     * so each move applies only the distance since the previous one.
     */
    public float downX;
    public float downY;
    public int viewWidth;
    public int viewHeight;
    /**
     * Crop rectangle in view pixel coordinates, shared by drawing, touch handling and
     * getCurrentRect; null until onSizeChanged runs.
     */
    public RectF cropRect;

    /**
     * 0 means the body is being dragged; 1 to 4 name the grabbed corner clockwise from top-left,
     * as returned by getTouchedHandle.
     */
    public int dragMode = 0;
    public Paint linePaint;
    public Paint borderPaint;
    /**
     * Length of each corner mark, and also half the smallest side a corner resize may leave; a
     * fifteenth of the shorter view side, e.g. 72 for a 1080-wide view.
     */
    public int cornerLength;
    public int cornerStrokeWidth;
    /**
     * Off-screen layer the size of the view, redrawn every frame so the area outside cropRect is
     * dimmed while the inside stays clear.
     */
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    public Paint maskPaint;
    
    public CropView2(Context context) {
        this(context, null);
    }

    public CropView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CropView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bitmap persists between frames, so it is wiped before the translucent black fill;
        // otherwise the fills would stack up and earlier hole positions would stay lighter.
        maskBitmap.eraseColor(Color.TRANSPARENT);
        maskCanvas.drawColor(Color.parseColor("#80000000"));
        // maskPaint uses PorterDuff CLEAR, so this punches a fully transparent hole where the crop
        // rectangle is, and the outside stays dimmed when the bitmap is drawn next.
        maskCanvas.drawRect(cropRect, maskPaint);
        canvas.drawBitmap(maskBitmap, 0, 0, null);
        canvas.drawRect(cropRect, maskPaint);

        // linePaint is shared by the outline and the grid, so the 3 px outline width is set again
        // each frame after the previous frame left it at 1.
        linePaint.setStrokeWidth(3);
        canvas.drawLine(cropRect.left, cropRect.top, cropRect.right, cropRect.top, linePaint); // top line
        canvas.drawLine(cropRect.left, cropRect.top, cropRect.left, cropRect.bottom, linePaint); // left line
        canvas.drawLine(cropRect.right, cropRect.top, cropRect.right, cropRect.bottom, linePaint); // right line
        canvas.drawLine(cropRect.left, cropRect.bottom, cropRect.right, cropRect.bottom, linePaint); // bottom line
        linePaint.setStrokeWidth(1);
        // Thirds grid positions, truncated to whole pixels; e.g. left 180 and width 720 give x1 =
        // 420 and x2 = 660.
        int x1 = (int) (cropRect.left + cropRect.width() * (1f / 3));
        int x2 = (int) (cropRect.left + cropRect.width() * (2f / 3));
        int y1 = (int) (cropRect.top + cropRect.height() * (1f / 3));
        int y2 = (int) (cropRect.top + cropRect.height() * (2f / 3));
        canvas.drawLine(x1, cropRect.top, x1, cropRect.bottom, linePaint); // left line
        canvas.drawLine(x2, cropRect.top, x2, cropRect.bottom, linePaint); // right line
        canvas.drawLine(cropRect.left, y1, cropRect.right, y1, linePaint); // top line
        canvas.drawLine(cropRect.left, y2, cropRect.right, y2, linePaint); // bottom line
        // Each corner stroke starts half the stroke width beyond the corner, so the two thick
        // strokes overlap there and each L shape closes without a notch.
        int offset = cornerStrokeWidth / 2;
        canvas.drawLine(cropRect.left - offset, cropRect.top, cropRect.left + cornerLength, cropRect.top, borderPaint);
        canvas.drawLine(cropRect.left, cropRect.top - offset, cropRect.left, cropRect.top + cornerLength, borderPaint);
        canvas.drawLine(cropRect.left - offset, cropRect.bottom, cropRect.left + cornerLength, cropRect.bottom, borderPaint);
        canvas.drawLine(cropRect.left, cropRect.bottom + offset, cropRect.left, cropRect.bottom - cornerLength, borderPaint);
        canvas.drawLine(cropRect.right + offset, cropRect.top, cropRect.right - cornerLength, cropRect.top, borderPaint);
        canvas.drawLine(cropRect.right, cropRect.top - offset, cropRect.right, cropRect.top + cornerLength, borderPaint);
        canvas.drawLine(cropRect.right + offset, cropRect.bottom, cropRect.right - cornerLength, cropRect.bottom, borderPaint);
        canvas.drawLine(cropRect.right, cropRect.bottom + offset, cropRect.right, cropRect.bottom - cornerLength, borderPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Runs before the first onDraw and on every size change, rebuilding all drawing state and
     * resetting cropRect to a centred square, so any earlier crop is lost.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side;

        viewWidth = w;
        viewHeight = h;
        touchRadius = Math.min(w, h) / 10f;

        cornerLength = Math.min(viewWidth, viewHeight) / 15;
        cornerStrokeWidth = DensityUtils.dp2px(5);

        // mask
        maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR mode makes any shape drawn with this paint set its pixels to fully transparent,
        // whatever the paint colour.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);


        // corner path paint
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(cornerStrokeWidth);
        borderPaint.setStyle(Paint.Style.FILL);

        // inner area line paint
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3);
        linePaint.setStyle(Paint.Style.FILL);

        cropRect = new RectF();
        int shortSide = Math.min(viewWidth, viewHeight);
        // When the width is the shorter side or equal to the height, the square is two thirds of
        // the width if the view is wider than four fifths of the screen, else the full width,
        // centred vertically; e.g. a 1080x1500 view on a 1080-wide screen: 1080 > 864, side 720,
        // rect (180, 390, 900, 1110).
        if (shortSide == viewWidth) {
            if (viewWidth > ScreenUtil.getScreenWidth(getContext()) * 4/5) {
                // Integer arithmetic truncates before the value becomes a float, e.g. a width of
                // 1000 gives side 666.
                side = viewWidth * 2/3;
                cropRect.set(viewWidth / 6f, (viewHeight - side) / 2f, viewWidth / 6f + side, (viewHeight - side) / 2f + side);
            } else {
                cropRect.set(0f, (viewHeight - shortSide) / 2f, shortSide, (viewHeight - shortSide) / 2f + shortSide);
            }
        } else {
            // When the height is shorter, the same choice is made against the screen-width bound
            // from NumerationUtil.divide, with the square centred horizontally instead.
            if (shortSide > NumerationUtil.divide(ScreenUtil.getScreenWidth(getContext()) * 4, 5, 2)) {
                side = shortSide * 2/3;
                cropRect.set((viewWidth - side) / 2f, (viewHeight - side) / 2f, (viewWidth - side) / 2f + side, (viewHeight - side) / 2f + side);
            } else {
                cropRect.set((viewWidth - shortSide) / 2f, 0f, (viewWidth - shortSide) / 2f + shortSide, shortSide);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        touchX = e.getX();
        touchY = e.getY();

        // The grabbed corner is chosen once per gesture here. A body touch is declined with false
        // when getEditAction refuses it, e.g. when the rectangle fills the view. Otherwise DOWN
        // falls through to the move logic, where a body drag has zero delta but a grabbed corner
        // snaps to the finger.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            dragMode = getTouchedHandle();
            if ((dragMode == 0) && (getEditAction() == -1024)) {
                return false;
            }

        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {

        } else {
            // Up, cancel and any other action end here without changing the rectangle.
            return true;
        }

        if (dragMode == 0) {
            // drag
            int action = getEditAction();
            // Each edge is shifted by the finger movement since downX/downY.
            float left = cropRect.left + (touchX - downX);
            float right = cropRect.right + (touchX - downX);
            float top = cropRect.top + (touchY - downY);
            float bottom = cropRect.bottom + (touchY - downY);
            // left and top are capped so that the far edge still fits in the view, right and
            // bottom are capped at the view edge, and all of them are raised to at least zero.
            left = clamp(left, viewWidth - cropRect.width());
            right = clamp(right, viewWidth);
            top = clamp(top, viewHeight - cropRect.height());
            bottom = clamp(bottom, viewHeight);
            // If clamping changed the width, the horizontal move is dropped; e.g. with view width
            // 1080 and rect 0..180 moved by -20, left becomes 0 and right 160, and since 160
            // differs from 180 the edges stay at 0..180 while a vertical move can still apply.
            if (Math.abs(right - left - cropRect.width()) > 0.001) {
                left = cropRect.left;
                right = cropRect.right;
            }
            if (Math.abs(bottom - top - cropRect.height()) > 0.001) {
                top = cropRect.top;
                bottom = cropRect.bottom;
            }

            // A refused state leaves the rectangle and downX/downY unchanged and skips the redraw.
            if (action == -1024) {
                return false;
            } else if (action == 92) {
                if (Math.abs(right - left - cropRect.width()) > 0.001) {
                    right = cropRect.right;
                    left = cropRect.left;
                }
                if (Math.abs(bottom - top - cropRect.height()) > 0.001) {
                    bottom = cropRect.bottom;
                    top = cropRect.top;
                }

                cropRect.set(left, top, right, bottom);
                downX = touchX;
                downY = touchY;

            }
        } else {
            // Clamping the touch to 0..viewWidth and 0..viewHeight keeps the grabbed corner inside
            // the view.
            touchX = clamp(touchX, viewWidth);
            touchY = clamp(touchY, viewHeight);
            // The direction is computed only for the log line and does not affect the resize.
            int dragDirection = getDragDirection(downX, downY, touchX, touchY);
            LogUtils.i("drag direction = " + dragDirection);
            switch (dragMode) {
                case 1: // top/left
                    // A corner follows the finger only while the rectangle stays more than 2 *
                    // cornerLength on each side, so it cannot collapse or flip; e.g. with
                    // cornerLength 72 and right at 900, the top-left corner must stay left of x
                    // 756. If the check fails, the rectangle is unchanged for that event.
                    if (touchX + cornerLength * 2 < cropRect.right && touchY + cornerLength * 2 < cropRect.bottom)
                        cropRect.set(touchX, touchY, cropRect.right, cropRect.bottom);
                    break;
                case 2: // top/right
                    if (touchX - cornerLength * 2 > cropRect.left && touchY + cornerLength * 2 < cropRect.bottom)
                        cropRect.set(cropRect.left, touchY, touchX, cropRect.bottom);
                    break;
                case 3: // bottom/right
                    if (touchX - cornerLength * 2 > cropRect.left && touchY - cornerLength * 2 > cropRect.top)
                        cropRect.set(cropRect.left, cropRect.top, touchX, touchY);
                    break;
                case 4: // bottom/left
                    if (touchX + cornerLength * 2 < cropRect.right && touchY - cornerLength * 2 > cropRect.top)
                        cropRect.set(touchX, cropRect.top, cropRect.right, touchY);
                    break;
            }
        }

        // Requests onDraw for the updated cropRect; ACTION_DOWN reaches it too.
        postInvalidate();
        return true;
    }

    // 获取被触摸到的是哪个角
    public final int getTouchedHandle() {
        if (isNearPoint(touchX, touchY, cropRect.left, cropRect.top)) return 1; // top/left
        if (isNearPoint(touchX, touchY, cropRect.left, cropRect.bottom)) return 4; // bottom/left
        if (isNearPoint(touchX, touchY, cropRect.right, cropRect.top)) return 2; // top/right
        if (isNearPoint(touchX, touchY, cropRect.right, cropRect.bottom)) return 3; // bottom/right
        return 0;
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
     * Limits a value to 0..maxValue; negatives become 0 first, so if maxValue is below zero, a
     * non-negative value returns maxValue.
     */
    public final float clamp(float nowValue, float maxValue) {
        if (nowValue < 0) return 0;
        else return Math.min(nowValue, maxValue);
    }


    /**
     * 判断手指滑动方向  20001：x轴方向滑动  20002：y轴方向滑动
     */
    public int getDragDirection(float x1, float y1, float x2, float y2) {
        float xOffset = Math.abs(x2 - x1);
        float yOffset = Math.abs(y2 - y1);
        if (xOffset > yOffset) return 20001;
        else return 20002;
    }

    /**
     * -1024代表无效操作，包括超出裁剪区域的操作，裁剪区域等于原始的宽高等情况。
     * 92代表有效操作
     */
    public int getEditAction() {
        if (isOutOfBounds()) {
            //边界有越界
            return -1024;
        }
        if ((cropRect.right - cropRect.left == viewWidth) && (cropRect.bottom - cropRect.top == viewHeight)) {
            return -1024;
        }

        return 92;
    }

    /**
     * 判断是否越界
     */
    public boolean isOutOfBounds() {
        return (cropRect.left < 0) || (cropRect.right > viewWidth)
                || (cropRect.top < 0) || (cropRect.bottom > viewHeight);
    }

    @Override
    public RectF getCurrentRect() {
        return cropRect;
    }

    public float getMHeight() {
        return viewHeight;
    }

    @Override
    public float getMWidth() {
        // Width recorded by the last onSizeChanged; 0 before the first layout.
        return viewWidth;
    }

    @Override
    public View getRectView() {
        return this;
    }

    public void setResizeType(int resizeType) {

    }
}
