/*
 * Starts one activity as a real launch would, with no assertions: the launcher activity resolved
 * from the manifest, or the class named by the start.activity system property. It advances the
 * clock, lays the window out at 1080x1920, prints every visible non-empty text in view order and
 * writes a PNG screenshot under target. The backend is started before the Application's requests
 * need it.
 */
package com.ft.watermark;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import server.BackendServer;

/**
 * The host's part, and no more: Robolectric has created the Application from the manifest (App.onCreate ran);
 * this starts the launcher activity from the manifest, or the one named by -Dstart.activity, prints the texts
 * the screen shows and writes a screenshot to target/start.png. Run: see README.md ("Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Shared by the class's single test and stopped after it.
     */
    private static BackendServer backend;

    /** The backend stand-in (stubs/server) starts first; App.onCreate's ApiClient.init() points the app at it. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        // screens may animate forever: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        Intent intent;
        // The empty default stands for no property given, which selects the launcher activity.
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Restricting the query to the app's own package keeps other packages' launcher
            // activities out of the result.
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            // The first match is used; with no launcher activity in the manifest the list is empty
            // and get(0) throws.
            intent = main.setComponent(new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // One second of clock lets posted work and paused frames run before the screen is read.
        Shadows.shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + type.getName() + " (application " + activity.getApplication().getClass().getName() + ")");
        // Measuring and laying out the decor view at an exact 1080x1920 gives the text walk and
        // the bitmap a fixed screen size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        printTexts(root);
        // ARGB_8888 at the same size as the layout, so the whole decor view fits the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream throws.
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first, printing texts in child order.
     */
    private static void printTexts(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Hidden views, and views placed right of or below the 1080x1920 area or ending left of
        // it, are skipped along with their children.
        if (!view.isShown() || at[0] >= 1080 || at[1] >= 1920 || at[0] + view.getWidth() <= 0) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
