package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {
    /**
     * A null ctx falls back to AppContextHolder's context. Returns the default display's width in
     * pixels.
     */
    public static int getScreenWidth(Context ctx){
        if(ctx == null) ctx = AppContextHolder.getContext();
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }
}
