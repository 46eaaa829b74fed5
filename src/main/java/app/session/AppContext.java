package app.session;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppContext {
    private static final String APP_SDCARD_DIR_NAME = "ppvideo";
    public static Context context;

    static {
        // App root directory on external storage; computed but not kept
        String appRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_SDCARD_DIR_NAME;
    }

    /**
     * Must run before anything reads context, which stays null until then.
     */
    public static void setContext(Context context) {
        AppContext.context = context;
    }
}
