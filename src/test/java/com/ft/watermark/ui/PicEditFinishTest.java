/*
 * Checks the picture tool's result screen under Robolectric's native graphics, so bitmaps are
 * really decoded and their pixels can be read. It writes a test picture with PicRemoveMarkTest's
 * helper and opens the screen through the intent that PicEditFinishActivity.start records on a
 * plain host activity. It then checks the shown image, sharing first with no WeChat share activity
 * resolvable and then with one registered, and closing.
 */
package com.ft.watermark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.ft.watermark.R;
import com.ft.watermark.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;

/** The result screen of the picture tool: shows the picture, shares it to WeChat's image screen, closes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicEditFinishTest {

    @Test
    public void showsSharesAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 240x160 blue picture with a yellow block around pixel (180, 50), written into the
        // camera folder.
        File picture = PicRemoveMarkTest.picture(new File(CommonUtil.getCameraPath(), "1700000000000.png"), 240, 160);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start only records an intent on the host; building the screen from that intent gives it
        // exactly the extras start puts.
        PicEditFinishActivity.start(host, picture.getPath());
        PicEditFinishActivity activity = Robolectric.buildActivity(PicEditFinishActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ImageView shown = activity.findViewById(R.id.image_view);
        PicRemoveMarkTest.waitUntil(() -> shown.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // The shown bitmap may be scaled, but it must keep the 3:2 shape.
        assertEquals(1.5, bitmap.getWidth() / (double) bitmap.getHeight(), 0.01);
        // Maps picture pixel (180, 50) into the shown bitmap's scale; for example, a 480x320
        // bitmap is read at (360, 100), which must still be the yellow block.
        assertEquals(Color.YELLOW, bitmap.getPixel(bitmap.getWidth() * 180 / 240, bitmap.getHeight() * 50 / 160));

        // WeChat absent: nothing is started
        activity.findViewById(R.id.share_button).performClick();
        // With no activity resolving an image send, the click starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // WeChat present: its image share screen gets the picture through the app's FileProvider
        ResolveInfo weChat = new ResolveInfo();
        weChat.activityInfo = new ActivityInfo();
        weChat.activityInfo.packageName = "com.tencent.mm";
        weChat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), weChat);
        activity.findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        // The share must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((share.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.ft.watermark.fileProvider", stream.getAuthority());
        // Reading through the content resolver shows that the provider's URI opens the saved
        // picture, which is 240 pixels wide.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals(240, BitmapFactory.decodeStream(in).getWidth());
        }

        activity.findViewById(R.id.close_button).performClick();
        // The close button finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
