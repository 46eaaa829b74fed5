/*
 * Robolectric tests drive the VIP purchase screen against a local BackendServer that is started
 * once for the whole class and records every request path it serves. Each test logs in with its
 * own phone number, sets the user in UserSession, clicks views and reads the resulting toasts and
 * started intents. It then checks the exact API paths the server saw after a count taken before
 * acting. The idle, waitFor and sleep helpers drain the main looper and pause briefly, so replies
 * from background network calls can arrive. ApiClient headers and UserSession are static and are
 * reset before each test; PayTask's one-shot paid flag is also shared.
 */
package com.ft.watermark.ui.vip;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.ft.net.bean.VipPayResponse;
import com.ft.net.bean.request.LoginPhoneRequest;
import com.ft.net.bean.response.UserInfo;
import com.ft.watermark.R;
import com.ft.watermark.event.PaySuccessEvent;
import com.ft.watermark.ui.ShareActivity;
import com.ft.watermark.ui.me.LoginActivity;
import com.ft.watermark.utils.AppConfigManager;
import com.ft.watermark.wxapi.WXPayEntryActivity;
import com.google.android.material.tabs.TabLayout;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.dialog2.VipDialog;
import app.net.ApiClient;
import app.session.UserSession;
import app.watermark.net.WatermarkApi;
import server.BackendServer;

/** Issue 8, job 1: the VIP screen against the backend stand-in, and the buy rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest {
    /**
     * Shared by every test; its calls() list only grows, so tests note its size first and compare
     * only the paths recorded after that index.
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
        // Static client headers and the static current user outlive a test, so both are cleared to
        // keep one test's login out of the next.
        ApiClient.setHeaders(new HashMap<>());
        UserSession.currentUser = null;
    }

    @Test
    public void vipScreenShowsProductsCommentsBannerAndPayWays() {
        // Each test logs in with a different number, so accounts on the one shared server never
        // overlap.
        login("13800008001");
        // the slider data MainActivity caches from api/initinfo
        AppConfigManager.saveConfig(ApiClient.createService(WatermarkApi.class).getInitInfo().blockingFirst().getData());
        // The dialog's button starts an activity; nextStarted consumes that intent and checks it
        // targets VipActivity, and the screen is then built from that same intent.
        openFromVipDialog();
        VipActivity activity = Robolectric.buildActivity(VipActivity.class, nextStarted(VipActivity.class)).setup().get();
        RecyclerView levels = activity.findViewById(R.id.member_recycler);
        // Products arrive asynchronously; the adapter is only set once the reply has been handled.
        waitFor(() -> levels.getAdapter() != null);
        // Measures and lays out the whole window at a fixed 1080x1920, so the recycler creates the
        // rows that are then counted and read.
        layout(activity);
        assertEquals(3, levels.getChildCount());
        assertEquals("年度会员", title(levels, 1).getText().toString()); // is_default 1: chosen at start
        assertEquals(Color.parseColor("#FF8936"), title(levels, 1).getCurrentTextColor());
        // Choosing row 2 moves the highlight: row 2 takes the orange text and row 1 falls back to
        // grey.
        levels.getChildAt(2).performClick();
        layout(activity);
        assertEquals(Color.parseColor("#FF8936"), title(levels, 2).getCurrentTextColor());
        assertEquals(Color.parseColor("#666666"), title(levels, 1).getCurrentTextColor());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        layout(activity);
        RecyclerView comments = activity.findViewById(R.id.evaluation_list);
        assertEquals(View.VISIBLE, comments.getVisibility());
        assertEquals("去水印很干净，保存也快。", ((TextView) comments.getChildAt(0).findViewById(R.id.content)).getText().toString());
        assertEquals(2, comments.getChildCount());

        RadioButton weixin = activity.findViewById(R.id.weixin_radio), alipay = activity.findViewById(R.id.zhifubao_radio);
        activity.findViewById(R.id.zhifubao_linear).performClick();
        assertTrue(alipay.isChecked() && !weixin.isChecked());
        activity.findViewById(R.id.weixin_linear).performClick();
        assertTrue(weixin.isChecked() && !alipay.isChecked());
        // WeChat pay needs WeChat, which this device lacks
        int before = server.calls().size();
        activity.findViewById(R.id.goumai_btn).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Drains posted work first, so a buy request, had one been sent, would already be
        // recorded.
        idle();
        assertFalse(apiCalls(before).contains("api/watermark/buy"));

        activity.findViewById(R.id.vip_wenti_linear).performClick();
        Robolectric.buildActivity(BuyTipActivity.class, nextStarted(BuyTipActivity.class)).setup();

        // the cached order banner (route 28) opens the invite screen
        Banner<?, ?> banner = activity.findViewById(R.id.vip_banner);
        assertEquals(1, banner.getRealCount());
        // ViewPager2 holds its pages in an inner RecyclerView; its first child is the page of the
        // single banner item.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        pages.getChildAt(0).performClick();
        nextStarted(ShareActivity.class);
    }

    @Test
    public void buyIsRefusedUntilAProductIsChosenAndTheUserLoggedIn() {
        int before = server.calls().size();
        // No one is logged in, so the dialog's button leads to the login screen rather than the
        // VIP screen.
        openFromVipDialog();
        nextStarted(LoginActivity.class);

        // With Alipay present the pay-way check passes, so the refusals below come from the
        // missing product and then the missing login.
        install("com.eg.android.AlipayGphone");
        // Only create() has run, so the products reply has not been handled and no row is chosen
        // yet.
        ActivityController<VipActivity> controller = Robolectric.buildActivity(VipActivity.class).create();
        VipActivity activity = controller.get();
        activity.findViewById(R.id.zhifubao_linear).performClick();
        activity.findViewById(R.id.goumai_btn).performClick(); // products not loaded yet: nothing chosen
        assertEquals("请稍候", ShadowToast.getTextOfLatestToast());
        // Finishing the lifecycle lets the products load, which leaves only the missing login to
        // refuse the buy.
        controller.start().resume().visible();
        RecyclerView levels = activity.findViewById(R.id.member_recycler);
        waitFor(() -> levels.getAdapter() != null);
        activity.findViewById(R.id.goumai_btn).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        nextStarted(LoginActivity.class);
        idle();
        assertFalse(apiCalls(before).contains("api/watermark/buy"));
    }

    @Test
    public void alipayUnpaidOrUnconfirmedLeavesTheUserWithoutVip() {
        login("13800008002");
        VipActivity activity = alipayScreen();
        int before = server.calls().size();
        activity.findViewById(R.id.goumai_btn).performClick();
        // PayTask answers unpaid by default, and its memo becomes the toast; only the buy request
        // reaches the server.
        waitFor(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("api/watermark/buy"), apiCalls(before));

        // Alipay says paid, but the server has no payment for the order: orderstatus refuses, no refresh
        PayTask.answerNextPaid();
        activity.findViewById(R.id.goumai_btn).performClick();
        waitFor(() -> apiCalls(before).contains("api/watermark/orderstatus"));
        // Extra rounds give any follow-up request time to appear, so the exact-list check would
        // catch a refresh.
        for (int i = 0; i < 25; i++) idle();
        assertEquals(List.of("api/watermark/buy", "api/watermark/buy", "api/watermark/orderstatus"), apiCalls(before));
        assertFalse(UserSession.isVip());
        // Reads the user back from the server, so the check covers stored state and not just the
        // local session.
        assertEquals(0, fromServer().isIs_vip());
    }

    @Test
    public void alipayPaidOrderReachesOrderStatusAndRefreshesTheUser() {
        UserInfo user = login("13800008003");
        VipActivity activity = alipayScreen();
        int before = server.calls().size();
        PayTask.answerNextPaid();
        activity.findViewById(R.id.goumai_btn).performClick();
        // Alipay's side: the order the app created is paid (main looper held, so orderstatus waits for it)
        for (int i = 0; i < 250 && !server.payLastOrder(user.getUser_id()); i++) sleep();
        waitFor(() -> "购买完成".equals(ShadowToast.getTextOfLatestToast()));
        // After a confirmed order the app makes one more device request before the success toast
        // and the VIP session.
        assertEquals(List.of("api/watermark/buy", "api/watermark/orderstatus", "api/watermark/device"), apiCalls(before));
        assertTrue(UserSession.isVip());
        assertTrue(UserSession.getCurrentUser().getVip_expire_time() > 0);
    }

    @Test
    public void weChatPayResultMakesTheResumeCheckTheOrder() {
        UserInfo user = login("13800008004");
        // Drops any sticky PaySuccessEvent left by an earlier test, so a resume reacts only to
        // this test's answers.
        EventBus.getDefault().removeAllStickyEvents();
        // WeChat can't be installed here: the order is made by the buy call VipActivity's pay makes (WeChat, month)
        ApiClient.createService(WatermarkApi.class).buyVip(1, "member_level", 1).blockingFirst();
        ActivityController<VipActivity> vip = Robolectric.buildActivity(VipActivity.class).setup();
        RecyclerView levels = vip.get().findViewById(R.id.member_recycler);
        waitFor(() -> levels.getAdapter() != null);
        // Lets the screen's startup requests settle before the count is taken.
        for (int i = 0; i < 25; i++) idle();
        int before = server.calls().size();

        // A cancelled payment posts no sticky event, and the resume that follows sends no request.
        weChatAnswers(vip, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertNull(EventBus.getDefault().getStickyEvent(PaySuccessEvent.class));
        for (int i = 0; i < 25; i++) idle();
        assertEquals(List.of(), apiCalls(before));

        // paid as WeChat says, but the server has no payment for the order: no VIP
        weChatAnswers(vip, BaseResp.ErrCode.ERR_OK);
        waitFor(() -> apiCalls(before).contains("api/watermark/orderstatus"));
        for (int i = 0; i < 25; i++) idle();
        assertEquals(List.of("api/watermark/orderstatus"), apiCalls(before));
        assertFalse(UserSession.isVip());

        // Records payment on the order; the same success code then leads to orderstatus, the
        // device request and the success toast.
        assertTrue(server.payLastOrder(user.getUser_id()));
        weChatAnswers(vip, BaseResp.ErrCode.ERR_OK);
        waitFor(() -> "购买完成".equals(ShadowToast.getTextOfLatestToast()));
        // Counted from the same index as before, so the refused orderstatus from the previous step
        // is still in the list.
        assertEquals(List.of("api/watermark/orderstatus", "api/watermark/orderstatus", "api/watermark/device"), apiCalls(before));
        assertTrue(UserSession.isVip());
    }

    @Test
    public void weChatPayAnswerWithoutPayInfoFailsAndAPayPageIsOpened() {
        login("13800008005");
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        RecyclerView levels = activity.findViewById(R.id.member_recycler);
        waitFor(() -> levels.getAdapter() != null);
        // WeChat is chosen; the buy answer comes as the server's pay way makes it
        VipPayResponse empty = new VipPayResponse();
        empty.setIsNative(1);
        empty.setPayInfo("");
        activity.handlePayResponse(empty);
        idle();
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());

        // With isNative left unset, payInfo is treated as a page address and loaded into
        // payWebView.
        VipPayResponse page = new VipPayResponse();
        page.setPayInfo(server.baseUrl() + "pay?order=1");
        activity.handlePayResponse(page);
        assertEquals(page.getPayInfo(), shadowOf(activity.payWebView).getLastLoadedUrl());
    }

    /** WeChat over VipActivity: its pay result reaches the entry activity, which closes, and VipActivity resumes. */
    private static void weChatAnswers(ActivityController<VipActivity> vip, int errCode) {
        // Pausing first lets the entry activity cover the VIP screen; the later resume is what
        // makes it react to the result.
        vip.pause();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        // The entry activity closes itself once it has handled a result.
        assertTrue(entry.isFinishing());
        vip.resume();
    }

    /** The offer dialog's upgrade button, as screens that ask for VIP show it. */
    private static void openFromVipDialog() {
        // The dialog needs a running activity as its host.
        VipDialog dialog = new VipDialog(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        dialog.show();
        dialog.findViewById(R.id.time_limit_vip_btn).performClick();
        // The upgrade button also closes the dialog when it starts the next screen.
        assertFalse(dialog.isShowing());
    }

    private VipActivity alipayScreen() {
        install("com.eg.android.AlipayGphone");
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        RecyclerView levels = activity.findViewById(R.id.member_recycler);
        waitFor(() -> levels.getAdapter() != null);
        activity.findViewById(R.id.zhifubao_linear).performClick();
        return activity;
    }

    private static UserInfo login(String phone) {
        WatermarkApi api = ApiClient.createService(WatermarkApi.class);
        api.sendPhoneCode(phone).blockingFirst();
        // The server exposes the code it issued for sendPhoneCode, so the login succeeds without a
        // real SMS.
        UserInfo user = api.loginByPhone(new LoginPhoneRequest(phone, server.smsCode(phone))).blockingFirst().getData();
        UserSession.setCurrentUser(user);
        return user;
    }

    /** The API paths asked since index before (pictures the screen loads left out). */
    private static List<String> apiCalls(int before) {
        List<String> calls = server.calls();
        // For example, with before 3 and five recorded paths, only entries 3 and 4 remain, and
        // then only those starting with "api/".
        calls = calls.subList(before, calls.size());
        calls.removeIf(path -> !path.startsWith("api/"));
        return calls;
    }

    private static UserInfo fromServer() {
        return ApiClient.createService(WatermarkApi.class).bindDevice().blockingFirst().getData();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registering the package with the shadow package manager is how the app's "is it
        // installed" checks see Alipay.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static Intent nextStarted(Class<? extends Activity> type) {
        // Each call consumes the next started intent, so calls must follow the order the screens
        // were started; with no intent left the test fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static TextView title(RecyclerView levels, int row) {
        return levels.getChildAt(row).findViewById(R.id.title_label);
    }

    private static void layout(Activity activity) {
        idle();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the fixed size whatever the views ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
        // The 20 ms pause gives network threads time to post their replies before the next drain.
        sleep();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // Tries up to 500 rounds, at least 10 s, and the final assert fails the test if the
        // condition never turned true.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) idle();
        assertTrue(condition.getAsBoolean());
    }
}
