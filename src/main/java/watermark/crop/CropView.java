/*
 * Draws a dimmed overlay across the whole view with a clear square crop window, a rule-of-thirds
 * grid and corner handles. The user can drag the window, or resize it from the bottom-right corner
 * while it stays square. onSizeChanged creates the mask bitmap, the paints and the first cropRect,
 * so it has to run before onDraw or onTouchEvent touch them. onTouchEvent chooses move or resize
 * mode on ACTION_DOWN, edits cropRect in place on each event and calls postInvalidate, and onDraw
 * then repaints everything from cropRect.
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
import com.ft.watermark.utils.ScreenUtil;
import app.util.DensityUtils;

/**
 * Description: 裁剪View控件，目前只支持截为正方形
 */
public class CropView extends View implements CropRectProvider {


    /**
     * Off-screen layer the same size as the view; the dimming and the clear hole are composed on
     * it through maskCanvas and then copied to the screen in one draw.
     */
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    public Paint clearPaint, linePaint, handlePaint;

    /**
     * Crop window in view pixels; getCurrentRect hands out this same object, and every move or
     * resize changes it in place.
     */
    public RectF cropRect;
    public int viewWidth;
    public int viewHeight;

    /**
     * Written from each event before any check, so checkNearCorner and getTouchedPart always test
     * the current finger position.
     */
    public float touchX, touchY;      // 实时点击位置
    /**
     * Reference point for deltas: in move mode it is advanced to the touch point after each
     * handled step, while in resize mode it stays at the ACTION_DOWN point.
     */
    public float downX, downY;        //点击时位置

    /**
     * Grab distance around the bottom-right corner, set by onSizeChanged to a tenth of the shorter
     * view side.
     */
    public float touchRadius = 0;
    /**
     * 0 moves the whole window and 3 resizes from the bottom-right corner; it is chosen on
     * ACTION_DOWN and kept until the next one.
     */
    public int touchMode = 0;
    /**
     * Stroke width of the handle arms; half of it is how far each arm overhangs its corner.
     */
    public int handleStrokeWidth;
    /**
     * Length of each handle arm, a fifteenth of the shorter side; resizing requires each side to
     * stay longer than twice this.
     */
    public int handleLength;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Height recorded by onSizeChanged; it is 0 before the first layout.
     */
    public float getMHeight() {
        return viewHeight;
    }

    /**
     * Euclidean distance, taken by raising the sum of squares to 0.5; with touchRadius 108, a
     * point 60 px across and 80 px down from the corner is 100 px away and counts as near.
     */
    public boolean isWithinTouchRadius(float fpx, float fpy, float fqx, float fqy) {
        float fxDistance = Math.abs(fpx - fqx);
        float fyDistance = Math.abs(fpy - fqy);
        return Math.pow(fxDistance * fxDistance + fyDistance * fyDistance, 0.5) <= touchRadius;
    }

    /**
     * Only the bottom-right corner can be grabbed: this returns 3 within touchRadius of it and 0
     * anywhere else.
     */
    public final int checkNearCorner() {
        if (isWithinTouchRadius(touchX, touchY, cropRect.right, cropRect.bottom)) {
            return 3;
        }
        return 0;
    }

    @Override
    public float getMWidth() {
        return viewWidth;
    }

    @Override
    public RectF getCurrentRect() {
        return cropRect;
    }

    /**
     * Limits value to 0..max; the lower bound is fixed at 0, so callers pass only the far edge.
     */
    public final float clamp(float value, float max) {
        if (value < 0) {
            return 0;
        } else if (value > max) {
            return max;
        }
        return value;
    }


    /**
     * 判断移动后宽高是否发生了变化
     */
    public final boolean isSizeInvalid(RectF rect, float newLeft, float newTop, float newRight, float newBottom) {
        // True when the proposed edges change the width or height by more than 0.001, which
        // happens when clamp pins one edge but not its opposite.
        float oldWidth = rect.right - rect.left;
        float oldHeight = rect.bottom - rect.top;
        float newWidth = newRight - newLeft;
        float newHeight = newBottom - newTop;
        return Math.abs(newWidth - oldWidth) > 0.001 || Math.abs(newHeight - oldHeight) > 0.001;
    }

    /**
     * Repaints from cropRect on every pass; both paints are restyled inside because each frame
     * leaves linePaint at 1 px and handlePaint yellow.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mask is reused between frames; without the erase, the half-transparent fill would
        // stack on the last frame's pixels and the old hole would show lighter.
        maskBitmap.eraseColor(Color.TRANSPARENT);
        maskCanvas.drawColor(Color.parseColor("#80000000"));  //设置半透明背景颜色
        // The CLEAR mode zeroes the mask pixels inside cropRect whatever the paint color, leaving
        // an undimmed window over the content underneath.
        maskCanvas.drawRect(cropRect, clearPaint);
        canvas.drawBitmap(maskBitmap, 0, 0, null);

        canvas.drawRect(cropRect, clearPaint);

        // 画边框
        linePaint.setStrokeWidth(3f);
        // Outer border at 3 px, set again each frame because the grid below narrows the same paint
        // to 1 px.
        canvas.drawLine(cropRect.left, cropRect.top, cropRect.right, cropRect.top, linePaint);
        canvas.drawLine(cropRect.left, cropRect.top, cropRect.left, cropRect.bottom, linePaint);
        canvas.drawLine(cropRect.right, cropRect.top, cropRect.right, cropRect.bottom, linePaint);
        canvas.drawLine(cropRect.left, cropRect.bottom, cropRect.right, cropRect.bottom, linePaint);

        // 画中间格线
        linePaint.setStrokeWidth(1f);
        // Grid lines at one and two thirds of each side, truncated to whole pixels: a window at
        // left 180 and width 720 gets x lines at 420 and 660.
        int startX = (int) (cropRect.left + (cropRect.width() * 0.33333333F));
        int stopX = (int) (cropRect.left + (cropRect.width() * 0.66666667F));
        int startY = (int) (cropRect.top + (cropRect.height() * 0.33333333F));
        int stopY = (int) (cropRect.top + (cropRect.height() * 0.66666667F));
        canvas.drawLine(startX, cropRect.top, startX, cropRect.bottom, linePaint);
        canvas.drawLine(stopX, cropRect.top, stopX, cropRect.bottom, linePaint);
        canvas.drawLine(cropRect.left, startY, cropRect.right, startY, linePaint);
        canvas.drawLine(cropRect.left, stopY, cropRect.right, stopY, linePaint);


        //设置控制点画笔颜色
        handlePaint.setColor(Color.WHITE);

        // 画左上角
        int offset = handleStrokeWidth / 2;
        // The three fixed corners are white; each handle is two arms of handleLength along the
        // edges, and one arm starts offset past the corner so the thick butt-ended strokes fill
        // the corner square.
        canvas.drawLine(cropRect.left - offset, cropRect.top, cropRect.left + handleLength, cropRect.top, handlePaint);
        canvas.drawLine(cropRect.left, cropRect.top - offset, cropRect.left, cropRect.top + handleLength, handlePaint);

        // 画左下角
        canvas.drawLine(cropRect.left - offset, cropRect.bottom, cropRect.left + handleLength, cropRect.bottom, handlePaint);
        canvas.drawLine(cropRect.left, cropRect.bottom + offset, cropRect.left, cropRect.bottom - handleLength, handlePaint);

        // 画右上角
        canvas.drawLine(cropRect.right + offset, cropRect.top, cropRect.right - handleLength, cropRect.top, handlePaint);
        canvas.drawLine(cropRect.right, cropRect.top - offset, cropRect.right, cropRect.top + handleLength, handlePaint);

        // 画右下角
        handlePaint.setColor(Color.parseColor("#ffe700"));
        // Yellow marks the bottom-right handle, the only corner checkNearCorner lets the user
        // drag.
        canvas.drawLine(cropRect.right + offset, cropRect.bottom, cropRect.right - handleLength, cropRect.bottom, handlePaint);
        canvas.drawLine(cropRect.right, cropRect.bottom + offset, cropRect.right, cropRect.bottom - handleLength, handlePaint);

    }

    // -1024：未触碰到裁剪框；92：整体移动
    public int getTouchedPart() {

        // Returns -1024 when the touch point is outside cropRect and 92 (whole-window move) when
        // inside; RectF.contains includes the left and top edges but not the right and bottom.
        if (!cropRect.contains(touchX, touchY)) {
            return -1024;
        }
        return 92;
    }

    /**
     * p1:x.y 上一个点
     * p2:x2.y2  当前点
     */
    public int getDragDirection(float x1, float y1, float x2, float y2) {
        // The larger axis of the displacement wins; a tie, including no movement at all, counts as
        // vertical, so (100,100) to (160,140) is horizontal.
        if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
            return DRAG_DIRECTION_LEVEL;
        } else {
            return DRAG_DIRECTION_VERTICAL;
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Rebuilds every size-dependent field, so the mask and the crop window start over on each
     * resize; a 1080x1920 view has shorter side 1080, giving touchRadius 108 and handleLength 72.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        int min = Math.min(w, h);
        // 触控的敏感度
        touchRadius = min / 10f;
        handleLength = min / 15;
        handleStrokeWidth = DensityUtils.dp2px(5.0F);


        // The mask matches the view pixel for pixel, so onDraw copies it at 0,0 without scaling.
        maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);


        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setStyle(Paint.Style.FILL);


        // 初始化控制点画笔
        handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(handleStrokeWidth);
        handlePaint.setStyle(Paint.Style.FILL);

        // 初始化边框线画笔
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3f);
        linePaint.setStyle(Paint.Style.FILL);


        // 设置默认区域（长方形获方形判断）
        cropRect = new RectF();
        // Initial square when the width is the shorter or equal side: above four fifths of
        // ScreenUtil.getScreenWidth it is two thirds of the width, centered; a 1080x1920 view with
        // screen width 1080 passes 1080 > 864 and gets side 720 at (180, 600, 900, 1320).
        // Otherwise it spans the full width, centered vertically.
        int length = Math.min(viewWidth, viewHeight);
        if (length == viewWidth) {// 宽 <= 高
            if (viewWidth > 4 * ScreenUtil.getScreenWidth(getContext()) / 5) {
                int side = viewWidth * 2 / 3;
                cropRect.set(viewWidth / 6.0F, (viewHeight - side) / 2F, viewWidth / 6.0F + side, (viewHeight - side) / 2F + side);
            } else {
                cropRect.set(0, (viewHeight - length) / 2F, length, (viewHeight - length) / 2F + length);
            }

        } else {
            // Width longer than height: the same rule applied to the height; a 1920x1080 view with
            // screen width 1920 fails 1080 > 1536, so the square is (420, 0, 1500, 1080).
            if (length > 4 * ScreenUtil.getScreenWidth(getContext()) / 5) {
                int side = length * 2 / 3;
                cropRect.set((viewWidth - side) / 2F, (viewHeight - side) / 2F, (viewWidth - side) / 2F + side, (viewHeight - side) / 2F + side);
            } else {
                cropRect.set((viewWidth - length) / 2F, 0, (viewWidth - length) / 2F + length, length);
            }

        }
    }

    /**
     * Result codes of getDragDirection; they are only compared with each other.
     */
    private final static int DRAG_DIRECTION_LEVEL = 20001;
    private final static int DRAG_DIRECTION_VERTICAL = 20002;

    /**
     * Handles both gestures; returning false on ACTION_DOWN declines the whole gesture, so Android
     * sends this view none of its later events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();            // 拖动中X
        touchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // The corner is checked first, so a touch near the bottom-right corner resizes
                // even when it lands just outside cropRect.
                touchMode = checkNearCorner();  // 检查是否靠近右下角
                LogUtils.i("CurrentNear = " + touchMode);
                if (touchMode == 0 && getTouchedPart() == -1024) {
                    return false;
                }
            // ACTION_DOWN falls through to here, so the down event also runs a step: zero movement
            // in move mode, while in resize mode the corner jumps to the touch point's y. UP,
            // CANCEL and any other action return true untouched.
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return true;
        }
        if (touchMode == 0) {                 // 移动
            int part = getTouchedPart();
            float distanceX = this.touchX - downX;
            float distanceY = this.touchY - downY;

            // Shifted edges, each clamped into the view; pinning one edge but not its opposite
            // changes the span, which case 92 detects.
            float newLeft = clamp(cropRect.left + distanceX, viewWidth);
            float newRight = clamp(cropRect.right + distanceX, viewWidth);
            float newTop = clamp(cropRect.top + distanceY, viewHeight);
            float newBottom = clamp(cropRect.bottom + distanceY, viewHeight);

            // A move outside the window is declined, and downX/downY keep their old values.
            if (part == -1024) {
                return false;
            }
            switch (part) {
                case 90:
                    // 水平移动
                    if (!isSizeInvalid(cropRect, newLeft, cropRect.top, newRight, cropRect.bottom)) {
                        cropRect.set(newLeft, cropRect.top, newRight, cropRect.bottom);
                    }
                    downX = this.touchX;
                    downY = this.touchY;
                    break;
                case 91:
                    // 垂直移动
                    if (!isSizeInvalid(cropRect, cropRect.left, newTop, cropRect.right, newBottom)) {
                        cropRect.set(cropRect.left, newTop, cropRect.right, newBottom);
                    }
                    downX = this.touchX;
                    downY = this.touchY;
                    break;
                case 92:
                    // 校验宽高是否被破坏
                    if (Math.abs(newRight - newLeft - cropRect.width()) > 0.001) {
                        newLeft = cropRect.left;
                        newRight = cropRect.right;
                    }
                    if (Math.abs(newBottom - newTop - cropRect.height()) > 0.001) {
                        newTop = cropRect.top;
                        newBottom = cropRect.bottom;
                    }
                    cropRect.set(newLeft, newTop, newRight, newBottom);
                    // Advancing the reference point makes each event move the window only by the
                    // change since the previous event.
                    downX = this.touchX;
                    downY = this.touchY;
                    break;
                default:
                    break;
            }

        } else {        // 缩放
            // The finger position is limited to the view before it becomes the new corner.
            touchX = clamp(touchX, viewWidth);
            touchY = clamp(touchY, viewHeight);

            // Direction is measured from the ACTION_DOWN point, which resize mode never advances.
            int dragDirection = getDragDirection(downX, downY, touchX, touchY);
            float newRight = touchX;
            float newBottom = touchY;
            if (dragDirection == DRAG_DIRECTION_LEVEL) {
                newRight = touchX;
                // Horizontal drag: touchX sets the right edge, and the bottom follows so the
                // height equals the width; (180, 600, 900, 1320) dragged to x 1000 becomes (180,
                // 600, 1000, 1420).
                newBottom = cropRect.top + newRight - cropRect.left;
            } else {
                newBottom = touchY;
                newRight = cropRect.left + newBottom - cropRect.top;
                LogUtils.i("y-distance = " + (touchY - downY) + "--newRight = " + newRight + "--newBottom = " + newBottom);
            }
            // Rejected, not clamped, once the new corner reaches or passes the right or bottom
            // view edge.
            if (newBottom >= viewHeight || newRight >= viewWidth) {
                return true;
            }
            // Both sides must stay longer than two handle lengths (144 px when handleLength is
            // 72), keeping opposite handle arms apart; smaller results leave cropRect unchanged.
            if (newRight - handleLength * 2 > cropRect.left && newBottom - handleLength * 2 > cropRect.top) {
                cropRect.set(cropRect.left, cropRect.top, newRight, newBottom);
            } else {
                return true;
            }
        }
        // Schedules onDraw, which repaints from the updated cropRect.
        postInvalidate();
        return true;
    }

    @Override
    public View getRectView() {
        return CropView.this;
    }


}
