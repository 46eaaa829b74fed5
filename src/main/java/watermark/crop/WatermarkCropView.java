/*
 * Draws a horizontal crop selector over a darkened overlay and turns touches into moves of the
 * left edge, the right edge or an indicator line, which it reports to two listeners. onSizeChanged
 * builds every paint, bitmap and rect and resets the selection to the whole view, so it must run
 * before onDraw or any touch. onTouchEvent picks a target on ACTION_DOWN through getNearArea,
 * moves that target on DOWN and MOVE, and treats an UP with no movement as a tap. Both listeners
 * are called without null checks, so they must be set before touches arrive.
 */
package watermark.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ft.watermark.R;
import com.ft.watermark.utils.LogUtils;
import com.ft.watermark.utils.ScreenUtil;

public class WatermarkCropView extends View {

    public int viewHeight, viewWidth;
    public Paint framePaint, bitmapPaint, indicatorPaint, clearPaint, handlePaint, cutLinePaint;
    public RectF cropRect, indicatorLine, leftHandleRect, rightHandleRect;
    public Rect leftHandleSrc, rightHandleSrc;
    public Bitmap leftHandleBitmap, rightHandleBitmap;
    public int handleWidth = ScreenUtil.dp2px(40);
    /**
     * Pixel size of a 40dp handle. Its half is the drawn width of each handle and the inset used
     * for the cut lines and the indicator.
     */
    public int handleHalfWidth = handleWidth / 2;
    public int lineWidth = ScreenUtil.dp2px(4);
    /**
     * Touch tolerance in pixels for isNear, set in onSizeChanged to a fifth of the smaller side.
     */
    public float nearThreshold;
    /**
     * hasMoved tells a tap from a drag on ACTION_UP, and canDrag gates edge dragging for the
     * current gesture.
     */
    public boolean hasMoved = false, canDrag = false;
    /**
     * Drag target chosen on ACTION_DOWN: 0 for none, 1 for the left handle, 2 for the right
     * handle, 3 for the indicator line.
     */
    public int nearArea = 0;

    public FrameListener frameListener;
    public CutListener cutListener;
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    public float touchX;
    /**
     * Extra gap, beyond two handle widths, that dragging must keep between the crop edges.
     */
    public float limitDistance;
    public PaintFlagsDrawFilter drawFilter;

    public WatermarkCropView(Context context) {
        super(context);
    }

    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }
    /**
     * Returns 90 only when the crop lies inside the view, the touch falls in its horizontal span,
     * and the crop spans the full height while being narrower than the view. Every other case
     * returns -1024, which onTouchEvent reads as not draggable.
     */
    public int getTouchedPart() {
        if (isOutOfBounds()) {
            return -1024;
        }
        // RectF.contains is half-open, so a touch exactly at cropRect.right fails this test.
        // Passing the top as y makes only x matter.
        if (!cropRect.contains(touchX, cropRect.top)) {
            return -1024;
        }
        if (cropRect.right-cropRect.left==viewWidth&&cropRect.bottom-cropRect.top==viewHeight){
            return -1024;
        }
        if (cropRect.right-cropRect.left!=viewWidth&&cropRect.bottom-cropRect.top==viewHeight){
            return 90;
        }
        return  -1024;
    }
    public void setFrameX(float x) {
        // Centres the indicator half a line width right of x and redraws through postInvalidate,
        // which may be called off the UI thread.
        indicatorLine.set(x+lineWidth/2f,0,x+lineWidth/2f,viewHeight);
        postInvalidate();
    }

    /**
     * Targets are tested in order, so where zones overlap the left handle wins over the right, and
     * both win over the indicator. Example: threshold 40, handleHalfWidth 60, left edge 0 and
     * touchX 50 give |50 - 60| = 10, which returns 1.
     */
    public final int getNearArea() {
        if (isNear(touchX, cropRect.left + handleHalfWidth)) return 1;
        else if (isNear(touchX, cropRect.right - handleHalfWidth / 2f)) return 2;
        else if (isNear(touchX, indicatorLine.left + lineWidth)) return 3;
        return 0;
    }


    public boolean isOutOfBounds() {
        return cropRect.left < 0 ||
                cropRect.right > viewWidth ||
                cropRect.top < 0 ||
                cropRect.bottom > viewHeight;
    }

    /**
     * Returns 0 until onSizeChanged creates cropRect. After that it returns the screen width less
     * 20dp on each side, which does not depend on the crop itself.
     */
    public float getOriginOvalDistance() {

        return cropRect == null ? 0f : ( ScreenUtil.getScreenWidth(getContext()) - (ScreenUtil.dp2pxF(20)*2f));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // clear the mask;
        maskBitmap.eraseColor(Color.TRANSPARENT);

        // fill the mask with the semi-transparent color
        maskCanvas.drawColor(Color.parseColor("#80000000"));

        // crop the rect region to clear the color behind
        maskCanvas.drawRect(cropRect, clearPaint);

        // draw the mask to the canvas.
        canvas.drawBitmap(maskBitmap, 0, 0, null);


        // left and right handles
        // 动态计算左把手的位置

        leftHandleRect.set(cropRect.left, cropRect.top, cropRect.left + handleHalfWidth, cropRect.bottom);
        // Turns on anti-aliasing and bitmap filtering so the handle bitmaps, stretched to
        // handleHalfWidth by the crop height, draw smoothly.
        canvas.setDrawFilter(drawFilter);

        // The whole source bitmap is scaled into a strip just inside the crop's left edge, and the
        // right handle mirrors this at the right edge.
        canvas.drawBitmap(leftHandleBitmap, leftHandleSrc, leftHandleRect, bitmapPaint);

        // 动态计算右把手的位置

        rightHandleRect.set(cropRect.right - handleHalfWidth, cropRect.top, cropRect.right, cropRect.bottom);
        canvas.drawBitmap(rightHandleBitmap, rightHandleSrc, rightHandleRect, bitmapPaint);

        // cut line
        canvas.drawLine(cropRect.left+handleHalfWidth, cropRect.top, cropRect.right-handleHalfWidth, cropRect.top, cutLinePaint);
        // The top and bottom cut lines run only between the inner edges of the two handles.
        canvas.drawLine(cropRect.left+handleHalfWidth, cropRect.bottom, cropRect.right-handleHalfWidth, cropRect.bottom, cutLinePaint);

        // indicatorLine -- 动态绘制
        canvas.drawLine(indicatorLine.left, indicatorLine.top, indicatorLine.right, indicatorLine.bottom, indicatorPaint);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // Runs on every size change and rebuilds all drawing state, so the crop and the indicator
        // reset to the full view each time.
        this.viewWidth = w;
        this.viewHeight = h;
        // set the threshold at one-fifth of the smaller side
        nearThreshold = Math.min(w, h) / 5f;


        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR mode makes onDraw's drawRect punch a fully transparent hole in the mask where the
        // crop lies.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setStyle(Paint.Style.FILL);

        // frame Paint
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(Color.WHITE);
        // This stroke width equals handleHalfWidth, and it is reused below to place the indicator
        // just past the left handle.
        framePaint.setStrokeWidth(handleHalfWidth);
        framePaint.setStyle(Paint.Style.FILL);

        cutLinePaint = new Paint();
        cutLinePaint.setAntiAlias(true);
        cutLinePaint.setColor(Color.WHITE);
        cutLinePaint.setStrokeWidth(ScreenUtil.dp2px(6));
        cutLinePaint.setStyle(Paint.Style.FILL);
        handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(Color.parseColor("#333333"));
        handlePaint.setStrokeWidth(ScreenUtil.dp2px(3));
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setStrokeCap(Paint.Cap.ROUND);


        // bitmap Paint: handle bitmaps
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);


        // indicator Paint: frame indicator line
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(Color.parseColor("#FFE700"));
        indicatorPaint.setStrokeWidth(lineWidth);
        indicatorPaint.setStyle(Paint.Style.FILL);

        // mask Bitmap with the same size of view
        maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        // assigned to the canvas
        maskCanvas = new Canvas(maskBitmap);

        // original crop rect
        cropRect = new RectF();
        // The selection starts as the whole view, so getTouchedPart returns -1024 until an edge
        // moves.
        cropRect.set(0, 0, viewWidth, viewHeight);


        indicatorLine = new RectF();
        // Example: with handleHalfWidth 60 and lineWidth 12, the indicator starts at x = 66, just
        // right of the left handle.
        indicatorLine.set(framePaint.getStrokeWidth() + lineWidth / 2f, 0, framePaint.getStrokeWidth() + lineWidth / 2f, viewHeight);

        leftHandleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.water_mark_left_top_tip);
        // The source rects cover each whole bitmap, so onDraw scales the full image into the
        // handle strip.
        leftHandleSrc = new Rect(0, 0, leftHandleBitmap.getWidth(), leftHandleBitmap.getHeight());
        leftHandleRect = new RectF();

        rightHandleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.water_mark_right_bottom_tip);
        rightHandleSrc = new Rect(0, 0, rightHandleBitmap.getWidth(), rightHandleBitmap.getHeight());
        rightHandleRect = new RectF();
        // Clears no flags and sets anti-aliasing and bitmap filtering for every draw that uses
        // this filter.
        drawFilter=new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        LogUtils.i("video mark width="+viewWidth+",height="+viewHeight);

    }

    public boolean isNear(float value, float target) {
        // The test is inclusive: a distance exactly equal to nearThreshold counts as near.
        return Math.abs(value - target) <= nearThreshold;
    }

    public void setLimitDis(float limitDis) {
        this.limitDistance = limitDis;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored raw here. Only the DOWN and MOVE path clamps it into the view, so a tap on UP
        // uses the unclamped value.
        touchX = event.getX();

        int action = event.getAction();
        // UP is handled first and always consumed, and both finish callbacks fire for every UP,
        // whether tap or drag.
        if (action == MotionEvent.ACTION_UP) {


            // A tap with no MOVE since DOWN works like this: left of the crop pulls the left edge
            // to the tap, right of it pulls the right edge, and between the handles it moves the
            // indicator. A tap on a handle changes nothing.
            if (!hasMoved) {
                if (touchX < cropRect.left) {
                    cropRect.set(touchX, cropRect.top, cropRect.right, cropRect.bottom);
                    // The indicator sits half a line width past the inner edge of the left handle.
                    indicatorLine.set(touchX+handleHalfWidth+(lineWidth/2f), 0, touchX+handleHalfWidth+(lineWidth/2f), viewHeight);
                    this.cutListener.onCutChanged(touchX, cropRect.right,true);
                } else if (touchX > cropRect.right) {
                    cropRect.set(cropRect.left, cropRect.top, touchX, cropRect.bottom);
                    indicatorLine.set(touchX-handleHalfWidth-(lineWidth/2f), 0, touchX-handleHalfWidth-(lineWidth/2f), viewHeight);
                    this.cutListener.onCutChanged(cropRect.left, touchX,false);
                } else if (touchX > cropRect.left+handleHalfWidth && touchX < cropRect.right-handleHalfWidth) {
                    indicatorLine.set(touchX, 0, touchX, viewHeight);
                    frameListener.onFrameMoved(touchX,cropRect.right);
                }

            }
            postInvalidate();
            this.cutListener.onCutFinished();
            frameListener.onFrameReleased();
            return true;
        }

        // only down and move events go on to the dragging logic
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            // CANCEL ends the gesture like UP but skips tap handling. Other actions are consumed
            // silently.
            if (action == MotionEvent.ACTION_CANCEL) {
                this.cutListener.onCutFinished();
                frameListener.onFrameReleased();
            }
            return true;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            // The target stays fixed for the whole gesture, because MOVE events never re-evaluate
            // it.
            nearArea = getNearArea();
            canDrag = true;
            LogUtils.i("mark cut rect currentNear" + nearArea);
            if (nearArea == 0) {
                canDrag = (getTouchedPart() != -1024);
            }

            hasMoved = false;
        }

        // Clamping to [0, viewWidth] pins a dragged edge at the view boundary when the finger goes
        // past it.
        touchX = clamp(touchX, viewWidth);
        if (action == MotionEvent.ACTION_MOVE) hasMoved = true;
        switch (nearArea) {
            case 1: // left handle

                if (canDrag) {
                    // Rejects any move that would leave less than two handle widths plus
                    // limitDistance between the edges. Example: with right 800, handleHalfWidth 60
                    // and limitDistance 100, touchX 579 is taken and 580 is not.
                    if (!(touchX+handleHalfWidth*2+limitDistance >= cropRect.right)) {
                        cropRect.set(touchX, cropRect.top, cropRect.right, cropRect.bottom);
                        indicatorLine.set(touchX+handleHalfWidth+lineWidth/2f, 0, touchX+handleHalfWidth+lineWidth/2f, viewHeight);
                        cutListener.onCutChanged(touchX, cropRect.right,true);
                    }
                }
                break;
            case 2: // right handle
                if (canDrag) {
                    // Mirrors the left case: touchX must stay more than 2 * handleHalfWidth +
                    // limitDistance to the right of the left edge.
                    if (!(touchX-handleHalfWidth*2-limitDistance <= cropRect.left)) {
                        cropRect.set(cropRect.left, cropRect.top, touchX, cropRect.bottom);
                        indicatorLine.set(touchX-handleHalfWidth-(lineWidth/2f), 0, touchX-handleHalfWidth-(lineWidth/2f), viewHeight);
                        this.cutListener.onCutChanged(cropRect.left, touchX,false);
                    }
                }
                break;
            // Nothing moves while dragging here, but a tap may still act on UP.
            case 0:
                break;
            case 3:
                // Keeps the indicator strictly between the inner edges of the handles, allowing
                // for half the line width. Outside that band the move is ignored and the line
                // stays put.
                if (touchX <= cropRect.left + handleHalfWidth+(lineWidth/2f) || touchX+(lineWidth/2f) >= cropRect.right - handleHalfWidth) {
                    break;
                }
                indicatorLine.set(touchX, 0, touchX, viewHeight);
                frameListener.onFrameMoved(touchX,cropRect.right);
                break;
        }
        postInvalidate();
        return true;

    }


    public void setListener(CutListener listener) {
        this.cutListener = listener;
    }

    /**
     * Bounds value to [0, max]. For example, with max 1080, -5 becomes 0 and 1200 becomes 1080.
     */
    public final float clamp(float value, float max) {
        if (value < 0) return 0;
        if (value > max) return max;
        return value;
    }

    /**
     * Receives the crop edge positions in view pixels as they change, then one finish call per UP
     * or CANCEL.
     */
    public interface CutListener {

        /**
         * leftMoved is true when the left edge moved and false when the right edge moved.
         */
        void onCutChanged(float left, float right,boolean leftMoved);

        /**
         * Called once per UP or CANCEL, whether or not an edge moved.
         */
        void onCutFinished();
    }

    /**
     * Receives indicator moves from taps and drags between the handles, and one release per UP or
     * CANCEL.
     */
    public interface FrameListener {

        /**
         * x is the indicator position in view pixels, and rightPosition is the crop's current
         * right edge.
         */
        void onFrameMoved(float x, float rightPosition);

        void onFrameReleased();
    }


}
