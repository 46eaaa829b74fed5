/*
 * Lets a caller read a crop rectangle, its reference width and the view that shows it.
 */
package watermark.crop;

import android.graphics.RectF;
import android.view.View;

/**
 * 定义裁剪框接口.
 */
public interface CropRectProvider {

    RectF getCurrentRect();

    float getMWidth();

    /**
     * 获取裁剪框view
     */
    View getRectView();
}
