/*
 * Checks the Me tab of MainActivity by setting UserSession directly and then bringing the activity
 * back to the front, which makes the tab redraw its user lines. Each test starts logged out on the
 * Me tab, and the user is cleared again afterwards because UserSession is static. Helper methods
 * read a text as empty when its view is hidden and report which activity a click started.
 */
package com.ft.watermark.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ft.net.bean.response.UserInfo;
import com.ft.watermark.R;
import com.ft.watermark.ui.MainActivity;
import com.ft.watermark.ui.ShareActivity;
import com.ft.watermark.ui.vip.VipActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.HashMap;

import app.net.ApiClient;
import app.session.UserSession;

/** The Me tab of MainActivity: its user lines for each login state, its rows, and its refresh on coming back. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void loggedOutOnMeTab() {
        ApiClient.setHeaders(new HashMap<>());
        // Clearing the headers and the user before setup makes the tab draw the logged-out state.
        UserSession.currentUser = null;
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Switches to the Me tab, and the idle that follows lets it lay out.
        activity.findViewById(R.id.home_layout_me).performClick();
        idle();
    }

    @After
    public void loggedOut() {
        UserSession.currentUser = null;
    }

    private void idle() {
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Another screen was opened over the tab (login, VIP...) and the user comes back. */
    private void comeBack() {
        // Pausing, stopping, restarting and resuming runs the same callbacks as returning from
        // another screen, which is when the tab redraws.
        controller.pause().stop().restart().resume();
        idle();
    }

    private String text(int id) {
        TextView view = activity.findViewById(id);
        // A hidden view reads as an empty string, so a hidden line and an empty one are checked
        // the same way.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private String clickOpens(int id) {
        while (shadowOf(activity).getNextStartedActivity() != null) ; // e.g. the permission request on start
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static UserInfo user(String name, String phone, int vip, String expire) {
        UserInfo user = new UserInfo();
        // The id and token are fixed, and only the fields the tab shows vary.
        user.setUser_id("7");
        user.setToken("t7");
        user.setIs_register(1);
        user.setName(name);
        user.setPhone(phone);
        user.setIs_vip(vip);
        user.setVip_expire_time_format(expire);
        return user;
    }

    @Test
    public void rowsOpenTheirScreensAndTheTabRefreshesAfterLogin() {
        assertEquals(LoginActivity.class.getName(), clickOpens(R.id.me_layout_user));
        assertEquals(LoginActivity.class.getName(), clickOpens(R.id.me_layout_vip)); // VIP asks a logged-out user to log in
        assertEquals(ShareActivity.class.getName(), clickOpens(R.id.me_layout_share));
        assertEquals(TutorialsActivity.class.getName(), clickOpens(R.id.me_layout_tutorials));
        assertEquals(SettingActivity.class.getName(), clickOpens(R.id.me_layout_setting));

        UserSession.setCurrentUser(user("小明", "13800001111", 0, null)); // as LoginActivity does
        comeBack();
        assertEquals("小明", text(R.id.me_tv_name));
        // For a logged-in user, the user row opens nothing.
        assertNull(clickOpens(R.id.me_layout_user));
        assertEquals(VipActivity.class.getName(), clickOpens(R.id.me_layout_vip));
    }

    @Test
    public void userLinesShowLoggedOutLoggedInAndVip() {
        assertEquals("未登录，点击登录", text(R.id.me_tv_name));
        assertEquals("", text(R.id.me_tv_phone));
        assertEquals("未开通会员", text(R.id.me_tv_vip));

        // The expiry date is set, but the VIP line still reads as not a member because is_vip is
        // 0.
        UserSession.setCurrentUser(user("", "13800001111", 0, "2030-01-01"));
        comeBack();
        assertEquals("13800001111", text(R.id.me_tv_name)); // no name: the phone stands for it
        assertEquals("13800001111", text(R.id.me_tv_phone));
        assertEquals("未开通会员", text(R.id.me_tv_vip));

        UserSession.setCurrentUser(user("小明", "13800001111", 1, "2030-01-01"));
        comeBack();
        assertEquals("小明", text(R.id.me_tv_name));
        assertEquals("VIP会员，2030-01-01 到期", text(R.id.me_tv_vip));

        UserSession.setCurrentUser(null); // logout
        comeBack();
        assertEquals("未登录，点击登录", text(R.id.me_tv_name));
        assertEquals("未开通会员", text(R.id.me_tv_vip));
    }
}
