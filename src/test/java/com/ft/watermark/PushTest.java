package com.ft.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.ft.watermark.services.PushService;
import com.ft.watermark.ui.MainActivity;
import com.ft.watermark.ui.removeonline.WaterMarkOnlineActivity;
import com.ft.watermark.ui.vip.VipActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import app.session.UserSession;
import cn.jpush.android.service.JCommonService;
import com.ft.net.bean.response.UserInfo;
import server.BackendServer;

/** A push notification opens MainActivity with its extras in "JExtras"; the home tab routes them once its view exists. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        UserSession.currentUser = null;
    }


    private static Intent opened(String json) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("JExtras", json);
    }

    /** The next screen started, past the runtime permission requests the start makes. */
    private static Intent next(ShadowActivity shadow) {
        Intent intent = shadow.getNextStartedActivity();
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadow.getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void pushExtrasRouteOnceTheHomeViewExists() throws Exception {
        ShadowChoreographer.setPaused(true);
        // JPush runs its service in the app: declared, and it is JPush's service
        assertTrue(JCommonService.class.isAssignableFrom(PushService.class));
        RuntimeEnvironment.getApplication().getPackageManager()
                .getServiceInfo(new ComponentName(RuntimeEnvironment.getApplication(), PushService.class), 0);

        UserInfo user = new UserInfo();
        user.is_register = 1;
        UserSession.currentUser = user;
        // opened before the home view exists: kept, then routed when the view is made (route 15 = VIP)
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, opened("{\"act_type\":3,\"route_id\":15,\"jpush_id\":9}")).create();
        ShadowActivity shadow = shadowOf(controller.get());
        assertNull(next(shadow));
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(VipActivity.class.getName(), next(shadow).getComponent().getClassName());

        // a new intent once the view exists routes at once (route 16 = link watermark removal)
        controller.newIntent(opened("{\"act_type\":3,\"route_id\":16}"));
        assertEquals(WaterMarkOnlineActivity.class.getName(), next(shadow).getComponent().getClassName());
        // only act_type 3 routes
        controller.newIntent(opened("{\"act_type\":5,\"route_id\":16}"));
        assertNull(next(shadow));

        // ACT_URL opens the shop page: in the browser without Taobao, in Taobao when it is installed
        controller.newIntent(new Intent().putExtra("ACT_URL", "https://item.example.test/g?id=1"));
        Intent shop = next(shadow);
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(Uri.parse("https://item.example.test/g?id=1"), shop.getData());
        assertNull(shop.getPackage());
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(taobao);
        controller.newIntent(new Intent().putExtra("ACT_URL", "https://item.example.test/g?id=1"));
        shop = next(shadow);
        assertEquals("com.taobao.taobao", shop.getPackage());
        assertEquals(Uri.parse("taobao://item.example.test/g?id=1"), shop.getData());
    }
}
