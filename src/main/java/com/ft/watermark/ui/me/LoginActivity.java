/*
 * Runs the sign-in screen, where the user logs in either with a phone number and SMS code or
 * through WeChat via the Umeng social SDK. Both login paths first require the agreement checkbox
 * and show progress. When the API client has no usable user-id header, they register the device
 * through registerThenRun and only then call the server login. A successful login stores the user
 * in UserSession, sets the LoginStore state to 1 and finishes the activity. Requesting an SMS code
 * starts a countdown on the code button, driven by a runnable that is kept in a field so onDestroy
 * can cancel it.
 */
package com.ft.watermark.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ft.watermark.R;
import com.ft.net.bean.request.LoginPhoneRequest;
import com.ft.net.bean.request.LoginWXRequest;
import com.ft.net.bean.request.RegisterRequest;
import com.ft.net.bean.response.UserInfo;
import com.ft.watermark.PrivacyPolicyActivity;
import com.ft.watermark.UserProtocolActivity;
import com.ft.watermark.utils.RegisterUtils;
import com.ft.watermark.utils.ToastUtils;
import com.ft.watermark.widget.ActionView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.util.ToastUtils2;
import app.net.ApiClient;
import app.net.ApiObserver;
import app.net.error.ApiException;
import app.net.prefs.LoginStore;
import app.response.ResponseTransformer;
import app.scheduler.Schedulers;
import app.session.UserSession;
import app.watermark.net.WatermarkApi;
import app.base2.BaseActivity;

import io.reactivex.functions.Consumer;

import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public TextView codeButton;
    public TextView loginButton;
    public EditText phoneInput;
    public EditText codeInput;

      public TextView agreementText;
    public CheckBox agreeCheckBox;
    /**
     * Kept so onDestroy can remove it from the code button's message queue; null until the first
     * code request succeeds.
     */
    public Runnable countdownRunnable;

    /**
     * Seconds left on the resend countdown; it is decremented before display and put back to 60
     * when it reaches zero, so each run shows 59 down to 0.
     */
    public int countdown = 60;
    /**
     * Holds the last request built from WeChat profile data; it is overwritten on every WeChat
     * authorization.
     */
    public LoginWXRequest wxRequest;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Clickable span that runs a given action and draws itself in a fixed color with an underline
     * in place of the default link styling.
     */
    public static class ActionSpan extends ClickableSpan {

        public Runnable action;

        public ActionSpan(Runnable action) {
            this.action = action;
        }

        @Override
        public void onClick(View widget) {
            // A span built with a null action is inert on click instead of throwing.
            if (action == null) {
                return;
            }
            action.run();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#4A77B8"));
            ds.setUnderlineText(true);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white));
        setTransparentStatusBar();
        setContentView(R.layout.activity_login);

        initViews();
    }

    @Override
    public void onDestroy() {
        // Cancels the pending countdown tick so it does not keep reposting itself and touching the
        // button after the activity is gone.
        if (countdownRunnable != null) {
            codeButton.removeCallbacks(countdownRunnable);
        }
        super.onDestroy();
    }

    public final void openPrivacyPolicy() {
        PrivacyPolicyActivity.Companion.start(this);
    }

    public final void openUserProtocol() {
        UserProtocolActivity.Companion.start(this);
    }


    /**
     * Uses the phone field's window token to close the soft keyboard before the login checks run.
     */
    public final void hideKeyboard() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
    }

    /**
     * Binds the views, wires click handling to this activity, and turns the agreement string into
     * two clickable links.
     */
    public void initViews() {
                ActionView titleBarActionView = findViewById(R.id.action_bar);
        agreeCheckBox = findViewById(R.id.checkbox_agree);
        ImageView wxLoginIcon = findViewById(R.id.login_iv_wx);
        codeButton = findViewById(R.id.get_code);
        loginButton = findViewById(R.id.login);
        codeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        phoneInput = findViewById(R.id.phone);
        codeInput = findViewById(R.id.verify_code);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The login button is only usable once more than three code characters are entered
                if (s.toString().trim().length() > 3) {
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundResource(R.drawable.background_red_4);
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundResource(R.drawable.background_pink_4);
                }
            }
        });

        String privacyAndProtocol = getString(R.string.login_2);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(privacyAndProtocol);
        // The span offsets are fixed character positions within the login_2 string resource. If
        // the text or a translation changes, these offsets have to be moved with it, or the wrong
        // characters become links.
        spannableString.setSpan(new ActionSpan(this::openPrivacyPolicy), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ActionSpan(this::openUserProtocol), 16, privacyAndProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText = findViewById(R.id.register_agreement);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans,
        // and the links would do nothing.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spannableString);

        findViewById(R.id.wechat_container).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                loginWithPhone();
                break;
            case R.id.wechat_container:
                loginWithWeChat();
                break;
            case R.id.get_code:
                requestSmsCode();
                break;
            default:
                break;
        }
    }

    /**
     * Validates in order: agreement checked, then a non-empty trimmed code. The phone number is
     * not rechecked here beyond trimming.
     */
    public final void loginWithPhone() {
        hideKeyboard();
        if (!agreeCheckBox.isChecked()) {
            ToastUtils.showShort("请先勾选同意");
            return;
        }
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort("请先填写验证码");
            return;
        }
        String phone = phoneInput.getText().toString().trim();
        showProgress(false);
        // Without a user-id header (ApiClient sends "-1" for none) the device user has to be registered first
        CharSequence userId = ApiClient.getInstance().getDefaultHeaders().get("user-id");
        if (TextUtils.isEmpty(userId) || "-1".contentEquals(userId)) {
            registerThenRun(() -> loginPhone(phone, code));
        } else {
            loginPhone(phone, code);
        }
    }

    public final void loginWithWeChat() {
        if (!agreeCheckBox.isChecked()) {
            ToastUtils.showShort("请先勾选同意");
            return;
        }
        showProgress(true);
        CharSequence userId = ApiClient.getInstance().getDefaultHeaders().get("user-id");
        if (TextUtils.isEmpty(userId) || "-1".contentEquals(userId)) {
            registerThenRun(this::startWeChatLogin);
        } else {
            startWeChatLogin();
        }
    }

    /**
     * Calls the phone login endpoint, with results delivered through the shared transformer and
     * schedulers. Only is_register equal to 1 counts as a real login. Any other value keeps the
     * returned credentials but clears the current user, so the app stays logged out.
     */
    public final void loginPhone(final String phone, String code) {
        ApiClient.createService(WatermarkApi.class).loginByPhone(new LoginPhoneRequest(phone, code))
                .compose(ResponseTransformer.resultTransformer())
                .compose(Schedulers.getInstance().applySchedulers())
                .subscribe((Consumer<UserInfo>) userInfo -> {
                    if (userInfo.getIs_register() == 1) {
                        UserSession.setCurrentUser(userInfo);
                        ToastUtils2.showToast("登录成功");
                        // RESULT_OK lets a caller that started this screen for a result know the
                        // phone login succeeded.
                        setResult(RESULT_OK);
                        LoginStore.setLoginState(1);
                        finish();
                    } else {
                        UserSession.saveUserCredentials(userInfo);
                        UserSession.setCurrentUser(null);
                        ToastUtils2.showToast("账号异常");
                        dismissProgress();
                    }
                }, (Consumer<Throwable>) throwable -> {
                    if (throwable instanceof ApiException) {
                        ToastUtils2.showToast(((ApiException) throwable).getDisplayMessage());
                        // Only API errors re-enable the login button's clickability; every error
                        // path dismisses the progress indicator.
                        loginButton.setClickable(true);
                    }
                    dismissProgress();
                });
    }

    /**
     * Asks Umeng for the WeChat profile, with authorization required as part of fetching user
     * info. The progress shown by loginWithWeChat stays up through a successful authorization
     * until submitWxLogin finishes.
     */
    public final void startWeChatLogin() {
        UMShareAPI api = UMShareAPI.get(this.getApplicationContext());
        UMShareConfig umShareConfig = new UMShareConfig();
        umShareConfig.isNeedAuthOnGetUserInfo(true);
        api.setShareConfig(umShareConfig);
        api.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                // The Umeng map is turned into a request and sent straight to the server login.
                submitWxLogin(buildWxRequest(map));
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                ToastUtils2.showToast("登陆失败，请稍候再试");
                dismissProgress();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                dismissProgress();
            }
        });
    }

    /**
     * Copies the openid, uid, name, gender and iconurl entries from the Umeng result. A key absent
     * from the map leaves that field null.
     */
    public final LoginWXRequest buildWxRequest(Map<String, String> map) {
        wxRequest = new LoginWXRequest();
        wxRequest.setOpenid(map.get("openid"));
        wxRequest.setUid(map.get("uid"));
        wxRequest.setName(map.get("name"));
        wxRequest.setGender(map.get("gender"));
        wxRequest.setIconurl(map.get("iconurl"));
        return wxRequest;
    }

    /**
     * Sends the WeChat profile to the server. On success the user becomes current and login state
     * is set to 1. An API error clears the current user and also closes the screen.
     */
    public void submitWxLogin(LoginWXRequest request) {
        ApiClient.createService(WatermarkApi.class).loginByWeChat(request)
                .compose(ResponseTransformer.resultTransformer())
                .compose(Schedulers.getInstance().applySchedulers())
                .subscribe((Consumer<UserInfo>) userInfo -> {
                    UserSession.setCurrentUser(userInfo);
                    ToastUtils2.showToast("登录成功");
                    LoginStore.setLoginState(1);
                    dismissProgress();
                    finish();
                }, (Consumer<Throwable>) throwable -> {
                    if (throwable instanceof ApiException) {
                        ToastUtils2.showToast("登录失败:" + ((ApiException) throwable).getDisplayMessage());
                        UserSession.setCurrentUser(null);
                        dismissProgress();
                        finish();
                    }
                });
    }

    /**
     * Registers the device with parameters from RegisterUtils, then runs next on the main thread.
     * On failure it only dismisses progress, so next never runs and the login is abandoned.
     */
    public final void registerThenRun(final Runnable next) {
        RegisterRequest param = RegisterUtils.getRegisterParam();
        ApiClient.createService(WatermarkApi.class).register(param)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<UserInfo>() {

                    @Override
                    public void failed(String errorMessage) {
                        dismissProgress();
                    }

                    @Override
                    public void success(UserInfo user) {
                        // When already in logged-in state, the registered user replaces the
                        // current user. Otherwise only its credentials are saved, so the header is
                        // available for the login that follows.
                        if (LoginStore.getLoginState() == 1) {
                            UserSession.setCurrentUser(user);
                        } else {
                            UserSession.saveUserCredentials(user);
                        }
                        next.run();
                    }
                });
    }

    /**
     * Rejects only numbers shorter than 11 characters after trimming; longer input is sent as is.
     * The countdown starts only after the server accepts the request.
     */
    public final void requestSmsCode() {
        String phone = phoneInput.getText().toString().trim();
        if (phone.length() < 11) {
            ToastUtils.showShort("请输入正确的手机号码");
            return;
        }
        showProgress(false);
        ApiClient.createService(WatermarkApi.class).sendPhoneCode(phone)
                .compose(ResponseTransformer.resultTransformer())
                .compose(Schedulers.getInstance().applySchedulers())
                .subscribe((Consumer<String>) s -> startCountdown(), (Consumer<Throwable>) throwable -> {
                    dismissProgress();
                    ToastUtils.showShort("获取验证码错误，请重试");
                });
    }

    /**
     * The runnable posts its first tick at once and then reposts itself every 1000 ms. For
     * example, countdown 60 shows 59s, and so on down to 0s. The next tick sees 0, restores 60 and
     * re-enables the button, about 61 seconds after the start.
     */
    public final void startCountdown() {
        dismissProgress();
        codeButton.setEnabled(false);
        codeButton.setTextColor(Color.parseColor("#B1B1B1"));
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Checking before decrementing lets the 0s label stay visible for a full second
                // before the button resets.
                if (countdown <= 0) {
                    countdown = 60;
                    resetCodeButton();
                    return;
                }
                codeButton.setText("获取验证码(" + (--countdown) + "s)");
                codeButton.postDelayed(this, 1000);
            }
        };
        codeButton.post(countdownRunnable);
    }

    /**
     * Restores the idle text and color and re-enables the button so a new code can be requested.
     */
    public final void resetCodeButton() {
        codeButton.setTextColor(Color.parseColor("#78C1F8"));
        codeButton.setText("获取验证码");
        codeButton.setEnabled(true);
    }
}
