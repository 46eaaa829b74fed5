/*
 * Exercises the invite screen, ShareActivity, against a local BackendServer. Each test signs in by
 * phone through WatermarkApi, seeds invites on the server, builds the screen and waits for its
 * adapter, then checks what it shows and what it starts. The tests cover the ticker, totals and
 * first rows; sharing as text and to WeChat; expanding the list and then paging it by 20; claiming
 * an invite, after which the server and UserSession must report the same VIP expiry; and the login
 * rule. Client headers and the static session are reset before each test so one test's login can't
 * carry into the next.
 */
package com.ft.watermark.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ft.net.bean.request.LoginPhoneRequest;
import com.ft.net.bean.request.RegisterRequest;
import com.ft.net.bean.response.UserInfo;
import com.ft.watermark.R;
import com.ft.watermark.ui.me.LoginActivity;
import com.ft.watermark.widget.bingo.BingoSwitcher;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import app.dialog2.ExitDialog;
import app.dialog2.ShareDialog;
import app.dialog2.WideDialog;
import app.net.ApiClient;
import app.session.UserSession;
import app.watermark.net.WatermarkApi;
import server.BackendServer;

/** Issue 8, job 2: the invite screen against the backend stand-in, its paging and its claim. */
@RunWith(RobolectricTestRunner.class)
public class InvitesTest {
    /**
     * Started once for the class; its invite lists, SMS codes and call log carry across tests,
     * which is why each test signs in with its own phone number.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshSession() {
        // An empty header map drops any headers left by an earlier test's requests.
        ApiClient.setHeaders(new HashMap<>());
        UserSession.currentUser = null;
    }

    @Test
    public void inviteScreenShowsTickerTotalsInvitesAndShares() {
        UserInfo user = login("13800009001");
        // Seeds five invited numbers, 13900000000 to 13900000004, under this user's id.
        for (int i = 0; i < 5; i++) server.addInvite(user.getUser_id(), "1390000000" + i);
        ShareActivity activity = shareScreen();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        BingoSwitcher ticker = activity.findViewById(R.id.bs_invite);
        // The ticker must show a masked phone number: 1, then 3, 5 or 8, one digit, four asterisks
        // and four digits.
        assertTrue(((TextView) ticker.getCurrentView()).getText().toString().matches("恭喜 1[358]\\d\\*{4}\\d{4} 邀请好友成功.*"));
        // Five invites but zero days, because nothing has been claimed yet; the claim test shows 3
        // days after one claim.
        assertEquals("已成功邀请5位好友，共获得会员0天", text(activity, R.id.tv_invite_current));
        assertEquals("每邀请一位好友，领取3天会员", text(activity, R.id.tv_share_info));
        ListView invites = activity.findViewById(R.id.lv_invite_list);
        // Only three rows are shown before the footer is tapped, although five invites exist.
        assertEquals(3, rows(invites));
        // The first row is the first seeded number, so the list keeps the server's order.
        assertEquals("13900000000", ((TextView) invites.getChildAt(0).findViewById(R.id.item_invite_tv_name)).getText().toString());

        // invite: the dialog shares the server's link as text, and to WeChat through Umeng (absent here)
        activity.findViewById(R.id.tv_invite).performClick();
        // The click shows the dialog at once, so it is the latest dialog.
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share_text).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with a newline and a link built from the server's base URL and
        // the inviter's id, e.g. baseUrl + "share?inviter=42" for user 42.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + server.baseUrl() + "share?inviter=" + user.getUser_id()));
        assertFalse(dialog.isShowing());
        // Runs the post that enables clicks again, so the next click on the invite button is not
        // dropped.
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.tv_invite).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The missing app is seen only through this log line under the "watermark" tag; no screen
        // is started for it.
        assertTrue(ShadowLog.getLogsForTag("watermark").stream().anyMatch(l -> l.msg.equals("error shared = 没有安装应用")));

        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.tv_rule).performClick();
        shadowOf(getMainLooper()).idle(); // ButterKnife's clicks are enabled again by a post to the main looper
        assertTrue(ShadowDialog.getLatestDialog() instanceof WideDialog);
    }

    @Test
    public void invitedUsersExpandThenPageByTwenty() {
        UserInfo user = login("13800009002");
        // 25 invites, 13900001000 to 13900001024, because %02d pads the index to two digits.
        for (int i = 0; i < 25; i++) server.addInvite(user.getUser_id(), String.format("139000010%02d", i));
        ShareActivity activity = shareScreen();
        ListView invites = activity.findViewById(R.id.lv_invite_list);
        assertEquals(3, rows(invites));
        // The call count taken here shows that the first footer tap sends no request.
        int before = server.calls().size();
        activity.footerView.performClick(); // the first page is all there: it only expands
        assertEquals(20, rows(invites));
        assertEquals(before, server.calls().size());
        // The second tap fetches the next page; it brings 5 rows, fewer than 20, so the list
        // reaches 25 and the footer goes.
        activity.footerView.performClick();
        waitFor(() -> rows(invites) == 25);
        // The first call made after the mark must be the page request.
        assertEquals("api/watermark/sharepage", server.calls().get(before));
        // Row index 24 is the 25th and last invite.
        assertEquals("13900001024", ((TextView) invites.getChildAt(24).findViewById(R.id.item_invite_tv_name)).getText().toString());
        assertEquals(0, invites.getFooterViewsCount()); // a short page is the last
    }

    @Test
    public void claimingAnInviteUpdatesTheVipExpiry() {
        UserInfo user = login("13800009003");
        server.addInvite(user.getUser_id(), "13900002000");
        ShareActivity activity = shareScreen();
        ListView invites = activity.findViewById(R.id.lv_invite_list);
        rows(invites);
        // Clicks the claim button of the only row.
        invites.getChildAt(0).findViewById(R.id.item_invite_status).performClick();
        // The claim ends by showing an ExitDialog, which serves as the sign that the response was
        // handled.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog);
        // Lays the list out again so the row shows its claimed state.
        rows(invites);
        TextView claim = invites.getChildAt(0).findViewById(R.id.item_invite_status);
        assertEquals("已领取", claim.getText().toString());
        assertFalse(claim.isEnabled());
        assertEquals("已成功邀请1位好友，共获得会员3天", text(activity, R.id.tv_invite_current));
        // The expiry is fetched again from the server, so the session's copy is compared with the
        // server's value rather than with itself.
        long expiry = ApiClient.createService(WatermarkApi.class).bindDevice().blockingFirst().getData().getVip_expire_time();
        assertTrue(expiry > 0);
        assertEquals(expiry, UserSession.getCurrentUser().getVip_expire_time());
    }

    @Test
    public void inviteNeedsALoggedInUser() {
        // a device user (api/watermark/center), not logged in
        RegisterRequest request = new RegisterRequest();
        request.setApp_uuid("invites-test-device");
        // Registering a device uuid gives a user that did not sign in by phone; that user is made
        // current.
        UserSession.setCurrentUser(ApiClient.createService(WatermarkApi.class).register(request).blockingFirst().getData());
        ShareActivity activity = shareScreen();
        activity.findViewById(R.id.tv_invite).performClick();
        shadowOf(getMainLooper()).idle();
        // The toast, then LoginActivity, must come instead of the share dialog.
        assertEquals("登录后才能分享哦~", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog instanceof ShareDialog);
    }

    private static ShareActivity shareScreen() {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The screen is returned only once inviteAdapter is set, so callers can read the first
        // rows.
        waitFor(() -> activity.inviteAdapter != null);
        return activity;
    }

    private static UserInfo login(String phone) {
        WatermarkApi api = ApiClient.createService(WatermarkApi.class);
        // Asking for a code first makes the server hold one for this phone, which smsCode then
        // reads back for the login.
        api.sendPhoneCode(phone).blockingFirst();
        UserInfo user = api.loginByPhone(new LoginPhoneRequest(phone, server.smsCode(phone))).blockingFirst().getData();
        UserSession.setCurrentUser(user);
        return user;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the screen out and counts the invite rows the list shows. */
    private static int rows(ListView list) {
        // Runs pending posts first, so rows added by responses are in the adapter before layout.
        shadowOf(getMainLooper()).idle();
        View root = list.getRootView();
        // A ListView creates row views only during layout, so the root is measured and laid out at
        // a fixed 1080x1920 before counting.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // The footer is a child too and is subtracted; for example, 20 rows and a footer give 21
        // children and a result of 20.
        return list.getChildCount() - list.getFooterViewsCount();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 500 passes of 20 ms, about 10 s. idle() runs only tasks that are already due and
        // does not advance the looper clock.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
