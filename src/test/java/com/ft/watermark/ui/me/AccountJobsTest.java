/*
 * Runs the account flows from their screens against a BackendServer started once for the class,
 * which serves a published update file from a temporary folder and records each API path called.
 * Each test starts from the logged-out state set in freshSession, because ApiClient, UserSession
 * and LoginStore are static and persist between tests in one JVM. Network answers arrive on IO
 * threads, so waitFor alternates real sleeps with moves of the main looper clock until the screen
 * reaches its end state. Tests that need an existing account create it through login, which calls
 * the API directly instead of using the login screen. Two tests repoint or reset ApiClient, and
 * each puts it back in a finally block so later tests still reach the server.
 */
package com.ft.watermark.ui.me;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ft.net.bean.TokenExpiredBean;
import com.ft.net.bean.request.LoginPhoneRequest;
import com.ft.net.bean.response.UserInfo;
import com.ft.watermark.R;
import com.ft.watermark.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.dialog2.UpdateDialog;
import app.net.ApiClient;
import app.net.prefs.LoginStore;
import app.session.UserSession;
import app.watermark.net.WatermarkApi;
import io.reactivex.Observable;
import server.BackendServer;

/** The account jobs of issue 3, run from their screens against the backend stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The exact bytes of the update file, compared later with what the app wrote to storage, to
     * show the download reached disk whole.
     */
    private static final byte[] UPDATE = "stand-in update package 2.3.0".getBytes();
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server serves files from this folder, and the file name must match the one
        // publishVersion names.
        File files = Files.createTempDirectory("backend-files").toFile();
        Files.write(new File(files, "watermark-2.3.0.apk").toPath(), UPDATE);
        server = BackendServer.start(files);
    }

    @AfterClass
    public static void stopServer() {
        // Stopped once, after all tests, so the port it holds is released.
        server.stop();
    }

    /** A fresh start as MainActivity.initHttpHeaders leaves it: no user ("-1"), logged out. */
    @Before
    public void freshSession() {
        // Every field a login writes is cleared here; without this, a user logged in by one test
        // would still be current in the next.
        ApiClient.setHeaders(new HashMap<>());
        ApiClient.getInstance().setUserId(null);
        ApiClient.getInstance().setToken(null);
        UserSession.currentUser = null;
        LoginStore.setLoginState(-1);
    }

    @Test
    public void loginWithPhoneAndSmsCode() {
        // Counting calls first limits the order check to calls this test made, since the server's
        // list holds the calls of every test.
        int before = server.calls().size();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView getCode = activity.findViewById(R.id.get_code);
        getCode.performClick();
        // With the phone field empty, the request is refused at once, with no waiting.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.phone)).setText("13800000001");
        getCode.performClick();
        // Waiting for the button to turn off shows the code request went through on its IO thread;
        // the idle that follows runs the countdown update posted to the main looper.
        waitFor(() -> !getCode.isEnabled());
        shadowOf(getMainLooper()).idle();
        assertEquals("获取验证码(59s)", getCode.getText().toString());

        EditText codeInput = activity.findViewById(R.id.verify_code);
        View login = activity.findViewById(R.id.login);
        codeInput.setText("000000");
        login.performClick();
        // With the agreement box unchecked, login is refused before any code check, even though a
        // six-digit code is entered.
        assertEquals("请先勾选同意", ShadowToast.getTextOfLatestToast());
        ((CheckBox) activity.findViewById(R.id.checkbox_agree)).setChecked(true);
        login.performClick();
        // 000000 is not the code the server issued, so the server's answer brings the wrong-code
        // toast and no user is stored.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserSession.getCurrentUser());
        assertFalse(activity.isFinishing());

        // smsCode reads the code the server issued for this phone, so this login succeeds.
        codeInput.setText(server.smsCode("13800000001"));
        login.performClick();
        waitFor(activity::isFinishing);
        UserInfo user = UserSession.getCurrentUser();
        assertEquals("13800000001", user.getMobile());
        // From now on, the headers ApiClient sends carry the new user's id and token.
        assertEquals(user.getUser_id(), ApiClient.getHeaders().get("user-id"));
        assertEquals(user.getToken(), ApiClient.getHeaders().get("token"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // the device user was registered (RegisterUtils) before the first login call
        List<String> calls = server.calls().subList(before, server.calls().size());
        // indexOf takes the first sendphonecode in this test's slice, and the call right after it
        // must be the device registration, not the login.
        assertEquals("api/watermark/center", calls.get(calls.indexOf("api/sendphonecode") + 1));

        // the countdown gives the button back after a minute
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void weChatLoginAnswersAsOnADeviceWithoutWeChat() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.checkbox_agree)).setChecked(true);
        activity.findViewById(R.id.wechat_container).performClick();
        // On the test device this login fails with a toast; nothing is stored and the screen stays
        // open.
        waitFor(() -> "登陆失败，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserSession.getCurrentUser());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logoutFromSettings() {
        login("13800000002");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.setting_tv_logout).performClick();
        // conform_confirm is the confirm button of the dialog the logout row opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.conform_confirm).performClick();
        waitFor(activity::isFinishing);
        assertNull(UserSession.getCurrentUser());
        // -1 is the same logged-out state freshSession sets, and the server recorded the logout
        // call.
        assertEquals(-1, LoginStore.getLoginState());
        assertTrue(server.calls().contains("api/watermark/logout"));
    }

    @Test
    public void accountDeletionFromSettings() {
        UserInfo user = login("13800000003");
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.get().findViewById(R.id.setting_layout_user_unregister).performClick();
        ShadowActivity.IntentForResult next = shadowOf(settings.get()).getNextStartedActivityForResult();
        // Settings waits for a result with request code 1; the result is handed back by hand
        // below, because each screen is built on its own.
        assertEquals(1, next.requestCode);

        UnregisterActivity unregister = Robolectric.buildActivity(UnregisterActivity.class, next.intent).setup().get();
        unregister.findViewById(R.id.unregister_tv_ok).performClick();
        // dialog_choice_take_photo is the confirming choice of this dialog, and clicking it sends
        // the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choice_take_photo).performClick();
        waitFor(unregister::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(unregister).getResultCode());
        assertNull(UserSession.getCurrentUser());
        // The server no longer knows the user id, so the account was removed, not only logged out.
        assertFalse(server.hasUser(user.getUser_id()));

        // Handing RESULT_OK back to settings makes that screen finish as well.
        shadowOf(settings.get()).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void accountDeletionWithoutNetworkSaysSoAndKeepsTheAccount() throws Exception {
        UserInfo user = login("13800000005");
        UnregisterActivity unregister = Robolectric.buildActivity(UnregisterActivity.class).setup().get();
        int closedPort;
        // Binding port 0 and then closing the socket yields a port nothing listens on, so requests
        // fail to connect instead of reaching the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(BackendServer.PROPERTY, "http://127.0.0.1:" + closedPort + "/");
        // init rebuilds the client from the property so the change takes effect; the finally block
        // restores the server address the same way for later tests.
        ApiClient.init();
        try {
            unregister.findViewById(R.id.unregister_tv_ok).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choice_take_photo).performClick();
            waitFor(() -> "请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty(BackendServer.PROPERTY, server.baseUrl());
            ApiClient.init();
        }
        shadowOf(getMainLooper()).idle();
        // After the failure, the loading dialog fragment must be gone while both the screen and
        // the account remain.
        assertNull(unregister.getSupportFragmentManager().findFragmentByTag("LoadingDialog"));
        assertFalse(unregister.isFinishing());
        assertTrue(server.hasUser(user.getUser_id()));
    }

    @Test
    public void newerVersionOnStartIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Publishes version code 230 with the file written in startServer, which MainActivity then
        // finds on start as a newer version.
        server.publishVersion(230, "2.3.0", "watermark-2.3.0.apk", false);
        // Mounted storage and granted storage permissions let the app write the download to
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Frames are paused here because this class has no @Before that pauses them.
        ShadowChoreographer.setPaused(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog appears only after the version check answers, so the test polls for it.
        waitFor(() -> updateDialog() != null);
        UpdateDialog dialog = updateDialog();
        assertEquals("2.3.0", ((TextView) dialog.findViewById(R.id.update_tv_version)).getText().toString());

        dialog.findViewById(R.id.update_btn_update).performClick();
        // After the download, the activity starts the installer and finishes; the intent is read
        // once it has finished.
        waitFor(activity::isFinishing);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name carries the version code 230, and its bytes must equal UPDATE exactly.
        File downloaded = new File(Environment.getExternalStorageDirectory(), "video_230.apk");
        assertArrayEquals(UPDATE, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void expiredTokenPostsTokenExpiredOncePerBurst() throws Exception {
        login("13800000004");
        // the same account logs in on another device: the token held here is no longer valid
        WatermarkApi api = ApiClient.createService(WatermarkApi.class);
        api.sendPhoneCode("13800000004").blockingFirst();
        api.loginByPhone(new LoginPhoneRequest("13800000004", server.smsCode("13800000004"))).blockingFirst();
        // The counter is registered before any call, so the first 401 is counted.
        ExpiredCounter counter = new ExpiredCounter();
        EventBus.getDefault().register(counter);
        ApiClient.setTokenExpireTime(0); // no burst left over from an earlier test in this JVM
        try {
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            activity.findViewById(R.id.setting_tv_logout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.conform_confirm).performClick();
            // The logout call fails with the stale token, which gives one event and a toast, and
            // the screen stays open.
            waitFor(() -> "请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, counter.count.get());
            assertFalse(activity.isFinishing());

            // more 401s within 2 s post nothing more; the first one after that posts again
            api.bindDevice().onErrorResumeNext(Observable.empty()).blockingSubscribe();
            api.bindDevice().onErrorResumeNext(Observable.empty()).blockingSubscribe();
            assertEquals(1, counter.count.get());
            // 2100 ms is just past the 2 s window, so the next 401 starts a new burst and the
            // count goes to 2.
            Thread.sleep(2100);
            api.bindDevice().onErrorResumeNext(Observable.empty()).blockingSubscribe();
            assertEquals(2, counter.count.get());
        } finally {
            // Unregistering keeps this counter from getting events posted by later tests.
            EventBus.getDefault().unregister(counter);
        }
    }

    public static class ExpiredCounter {
        /**
         * An AtomicInteger, since the event may be posted on the thread that received the 401
         * rather than on the test thread.
         */
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void onExpired(TokenExpiredBean event) {
            count.incrementAndGet();
        }
    }

    /**
     * Creates and logs in an account through the API without using any screen, then stores the
     * user and sets login state 1.
     */
    private static UserInfo login(String phone) {
        WatermarkApi api = ApiClient.createService(WatermarkApi.class);
        api.sendPhoneCode(phone).blockingFirst();
        UserInfo user = api.loginByPhone(new LoginPhoneRequest(phone, server.smsCode(phone))).blockingFirst().getData();
        UserSession.setCurrentUser(user);
        LoginStore.setLoginState(1);
        return user;
    }

    private static UpdateDialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a dialog that is still showing counts, so a dismissed update dialog does not
            // satisfy waitFor.
            if (dialog instanceof UpdateDialog && dialog.isShowing()) return (UpdateDialog) dialog;
        }
        return null;
    }

    /**
     * Lets the IO threads answer and the main looper run what they post, until done (at most ~10 s). The clock moves
     * 10 ms a step so that frames run: a new window's layout barrier holds plain messages until its frame.
     */
    static void waitFor(BooleanSupplier done) {
        // 500 steps of 10 ms on the clock plus a 20 ms sleep come to about 10 s of real time
        // before giving up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks once more after the loop, so a timeout fails with this message.
        assertTrue("timed out", done.getAsBoolean());
    }
}
