/*
 * Runs the membership purchase screen. It loads member levels, pay ways and reviews from the
 * server, shows a promo banner from cache or from an OrderBannerEvent, and lets the user pick a
 * level and a pay type. pay() checks its preconditions, createOrder matches a pay way, requestPay
 * asks the server for pay data, and handlePayResponse either starts the Alipay or WeChat SDK or
 * loads a pay URL in a WebView. Afterwards, an Alipay success, or an onResume with waitingPayCheck
 * or paid set, runs queryOrderStatus and then refreshUserInfo, which clear both flags. The shared
 * loading dialog is shown before each request and dismissed on every end path.
 */
package com.ft.watermark.ui.vip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.ft.watermark.R;
import com.ft.net.bean.CommentBean;
import com.ft.net.bean.OrderStatusRequest;
import com.ft.net.bean.PayResult;
import com.ft.net.bean.VipPayResponse;
import com.ft.net.bean.WxPayModel;
import com.ft.net.bean.response.SliderDatas;
import com.ft.net.bean.response.UserInfo;
import com.ft.net.bean.response.VipProduct;
import com.ft.watermark.event.OrderBannerEvent;
import com.ft.watermark.event.PaySuccessEvent;
import com.ft.watermark.ui.ShareActivity;
import com.ft.watermark.ui.me.LoginActivity;
import com.ft.watermark.utils.BannerManager;
import com.ft.watermark.utils.LogUtils;
import com.ft.watermark.utils.ProductManager;
import com.ft.watermark.utils.ShopAppUtil;
import com.ft.watermark.utils.StatUtils;
import com.ft.watermark.utils.ToastUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;
import com.youth.banner.transformer.DepthPageTransformer;

import app.util.StatsReporter;
import app.util.StatusBarUtil;
import app.util.ToastUtils2;
import app.net.ApiClient;
import app.net.ApiObserver;
import app.response.ResponseTransformer;
import app.scheduler.Schedulers;
import app.session.UserSession;
import app.dialog.LoadingDialog;
import app.adapter.CommentAdapter;
import app.adapter.ImageBannerAdapter;
import app.adapter.VipProductAdapter;
import app.base2.BaseActivity;
import app.watermark.net.WatermarkApi;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The lint suppression allows onClick to switch on R.id values, which lint flags because resource
 * ids are not final constants in library modules.
 */
@SuppressLint("NonConstantResourceId")
public class VipActivity extends BaseActivity implements View.OnClickListener {
    public RadioButton weixinRadio;
    public RadioButton zhifubaoRadio;
    public RecyclerView recyclerView;

    /**
     * The selected pay type is "weixin" by default, or "zhifubao". pay, createOrder and
     * handlePayResponse all branch on it, and refreshPayTypeSelection treats any value other than
     * "weixin" as "zhifubao".
     */
    public String payType = "weixin";
    public ImageBannerAdapter mAdapter;
    public Banner banner;
    /**
     * Holds the member levels from the last product load. showMembers reads this list, and the
     * select listener indexes into it by adapter position.
     */
    public List<VipProduct.Member> datas;
    public VipProductAdapter adapter;
    /**
     * The level to buy. showMembers sets it to the first default level and each tap replaces it;
     * while it is null, pay() refuses with a wait message.
     */
    public VipProduct.Member chosenMember;
    /**
     * The pay way matched in createOrder, reset to null at the start of each order.
     */
    public VipProduct.PayWay mPayWay;

    /**
     * Created in initViews. showLoading checks for null, but showMembers and the pay callbacks
     * call dismiss directly, so it must exist before any request ends.
     */
    public LoadingDialog dialog;

    public WatermarkApi mService = ApiClient.createService(WatermarkApi.class);

    public IWXAPI api;

    public TabLayout tabLayout;
    public RecyclerView evaluationRecyclerView;
    public HideTask hideTask;

    public ImageView tipImage;

    /**
     * Set once a cached banner list has been shown, so that a later OrderBannerEvent does not
     * replace it.
     */
    public boolean orderBannerLoaded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.black));
        setContentView(R.layout.activity_vip);
        // Views and the dialog are set up first because initData starts the product request, whose
        // callbacks dismiss the dialog and fill the member list.
        initViews();
        initData();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Registering last means a sticky PaySuccessEvent posted earlier is delivered now and sets
        // paid, so the first onResume then checks the order.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        if (hideTask != null) {
            new Handler().removeCallbacks(hideTask);
        }
        // Unregistering stops EventBus from delivering banner or payment events to a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        if (payWebView != null) {
            payWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("VIP -- onResume");
        // Either flag means the user may be back from paying outside this screen: waitingPayCheck
        // after a non-native order, paid after a PaySuccessEvent. The status query clears both on
        // every end path, so it does not repeat on the next resume.
        if (waitingPayCheck || paid) {
            queryOrderStatus();
        }
    }

    public final void initData() {
        loadProducts();

    }

    public final void showBanner(List<SliderDatas.BannerBean> banners) {

        // A null or empty list hides the banner instead of building an empty adapter.
        if (banners != null && banners.size() > 0) {
            mAdapter = new ImageBannerAdapter(banners, this, true);
            banner.setAdapter(mAdapter);
            banner.setIndicator(new CircleIndicator(this));
            banner.setOnBannerListener((data, position) -> {
                SliderDatas.BannerBean bannerBean = banners.get(position);
                handleBannerClick(bannerBean);
                StatsReporter.reportEventPair("vip_page_banner_click", "type", "vip_" + bannerBean.getId());
            });
            banner.addOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Page changes are reported only while the screen is resumed, so pages that
                    // auto-scroll while it is paused or covered are not counted as shown.
                    if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        StatsReporter.reportEventPair("vip_page_banner_show", "type", "vip_" + banners.get(position).getId());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            banner.setPageTransformer(new DepthPageTransformer());
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    public final void handleBannerClick(SliderDatas.BannerBean bannerBean) {
        // Act type 3 picks a screen by route id, and type 5 opens act_url in the system browser
        // when it is not empty. Any other type or route id does nothing.
        switch (bannerBean.getAct_type()) {
            case 3:
                switch (bannerBean.getRoute_id()) {
                    case 28: {
                        ShareActivity.start(this);
                        break;
                    }
                    case 15: {
                        // Route 15 goes through start, so an unregistered user is sent to login
                        // instead of to a new instance of this screen.
                        start(this);
                        break;
                    }
                }

                break;
            case 5:
                if (!TextUtils.isEmpty(bannerBean.getAct_url())) {
                    ShopAppUtil.openSystemWeb(this, bannerBean.getAct_url());
                }

                break;
        }

    }

    public final void initBannerFromCache() {
        // Without cached data the banner waits for an OrderBannerEvent. The flag is set even when
        // the cached list is empty and the banner was hidden.
        if (BannerManager.getSliderData() != null) {
            List<SliderDatas.BannerBean> banners = BannerManager.getSliderData().getOrder();
            showBanner(banners);

            orderBannerLoaded = true;
        }
    }

    public final void loadProducts() {
        showLoading("加载中");
        mService.getVipProducts()
                .compose(Schedulers.getInstance().applySchedulers())
                .subscribe(new ApiObserver<VipProduct>() {
                    @Override
                    public void success(VipProduct resultData) {
                        // Stores the whole response, because createOrder later reads the pay ways
                        // from ProductManager and not from this callback.
                        ProductManager.updateProduct(resultData);
                        // Without any pay way no order can be created, so the screen is closed
                        // with a toast.
                        if (resultData.getPayWays() == null || resultData.getPayWays().size() == 0) {
                            ToastUtils2.showToast("支付渠道异常");
                            finish();
                        }

                        // The error text is shown only when the review list is null or empty.
                        forwardEvaluation(VipActivity.this, resultData.getEvaluation(), "评论获取异常");
                        setMembers(VipActivity.this, resultData.getMemberLevels());
                        refreshMembers(VipActivity.this);

                    }

                    @Override
                    public void failed(String error) {
                        ToastUtils2.showToast(error);
                        finish();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initOrderBanner(OrderBannerEvent event) {
        // This handler does not set the flag itself, so when no cached list was shown, each event
        // rebuilds the banner.
        if (orderBannerLoaded) {
            return;
        }
        showBanner(event.getBanners());
    }

    public final void setupStatusBar() {
        // ImmersionBar is initialised before setTitleBar so the title bar can be offset below the
        // status bar; the status bar is then colored black.
        ImmersionBar.with(this).init();

        View llTitleBar = findViewById(R.id.vip_title_bar);
        if (llTitleBar != null) {
            ImmersionBar.setTitleBar(this, new View[]{llTitleBar});
        }
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#000000"));
    }

    public final void initViews() {
        setupStatusBar();
        weixinRadio = findViewById(R.id.weixin_radio);
        zhifubaoRadio = findViewById(R.id.zhifubao_radio);
        recyclerView = findViewById(R.id.member_recycler);
        tabLayout = findViewById(R.id.tab_layout);
        evaluationRecyclerView = findViewById(R.id.evaluation_list);
        tipImage = findViewById(R.id.vip_tip_image);
        banner = findViewById(R.id.vip_banner);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Member levels scroll horizontally.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        findViewById(R.id.vip_wenti_linear).setOnClickListener(this);
        findViewById(R.id.goumai_btn).setOnClickListener(this);
        findViewById(R.id.weixin_linear).setOnClickListener(this);
        findViewById(R.id.zhifubao_linear).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);

        StatsReporter.reportEvent("pay_enter");
        // The cached banner is tried first; initOrderBanner is the fallback when the cache is
        // empty.
        initBannerFromCache();

        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText("尊享特权");
        // The first tab is added as selected before the listener is attached, so onTabSelected
        // does not fire for it and the starting visibility of the tip image and review list comes
        // from the layout.
        tabLayout.addTab(tab1, true);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText("用户评论");
        tabLayout.addTab(tab2);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {


            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Decides by the layout's selected position, not by the tab argument: position 0
                // shows the tip image, any other position shows the reviews.
                if (getTabLayout(VipActivity.this).getSelectedTabPosition() == 0) {
                    getEvaluationRecycler(VipActivity.this).setVisibility(View.GONE);
                    getTipImage(VipActivity.this).setVisibility(View.VISIBLE);
                } else {
                    getEvaluationRecycler(VipActivity.this).setVisibility(View.VISIBLE);
                    getTipImage(VipActivity.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        dialog = new LoadingDialog();
        evaluationRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        evaluationRecyclerView.setNestedScrollingEnabled(false);
        evaluationRecyclerView.setHasFixedSize(true);
    }

    public final void refreshPayTypeSelection() {
        // Both radios are set on each call, so exactly one is checked after any pay type click.
        if (payType.equals("weixin")) {
            weixinRadio.setChecked(true);
            zhifubaoRadio.setChecked(false);
        } else {
            weixinRadio.setChecked(false);
            zhifubaoRadio.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.vip_wenti_linear:
                startActivity(new Intent(VipActivity.this, BuyTipActivity.class));

                break;
            case R.id.goumai_btn:
                // pay may stop early on a failed check; the click is reported either way.
                pay();

                StatsReporter.reportEvent("vip_page_pay_click");
                break;
            case R.id.weixin_linear:
                payType = "weixin";
                refreshPayTypeSelection();

                break;
            case R.id.zhifubao_linear:
                payType = "zhifubao";
                refreshPayTypeSelection();
                break;
            case R.id.back_btn:
                finish();
                break;

        }
    }

    public final void showMembers() {
        // Closes the loading dialog opened by loadProducts before the empty check can finish the
        // screen.
        dialog.dismiss();
        if (datas == null || datas.size() == 0) {
            ToastUtil.show(this, "商品列表异常");
            finish();
            return;
        }

        // The first level with is_default == 1 wins and is marked isChosen. With no default,
        // chosenMember stays null until the user taps a level.
        for (VipProduct.Member member : datas) {
            if (member.is_default == 1) {
                member.isChosen = true;
                chosenMember = member;
                break;
            }
        }
        adapter = new VipProductAdapter(datas);
        // A tap only swaps chosenMember, looked up by position in datas.
        adapter.setOnMemberSelectListener((position -> {
            chosenMember = datas.get(position);
        }));

        recyclerView.setAdapter(adapter);

    }

    public final boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Flag 0 asks for basic package info only. Names are collected and then searched linearly,
        // so the cost grows with the number of installed packages.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    public final void pay() {
        // The checks run in order: the app for the chosen pay type is installed, a level is
        // chosen, a user is logged in. Each failure shows a toast and returns before any dialog or
        // request; only when all pass is the loading dialog shown and createOrder run.
        if (payType.equals("zhifubao")) {
            if (!isAppInstalled(this, "com.eg.android.AlipayGphone")) {
                ToastUtil.show(this, "请先安装支付宝");
                return;
            }
        } else if (!isAppInstalled(this, "com.tencent.mm")) {
            ToastUtil.show(this, "请先安装微信");
            return;
        }

        if (chosenMember == null) {
            ToastUtil.show(this, "请稍候");
            return;
        }
        if (UserSession.getCurrentUser() == null) {
            ToastUtil.show(this, "请先登录");
            LoginActivity.start(this);
            return;
        }

        showLoading("正在生成订单");

        createOrder();
    }

    /**
     * waitingPayCheck is set for non-native pay ways, paid by PaySuccessEvent, and both are
     * cleared by resetPayState. payReturned is set when the pay page hands off to an external app.
     */
    public boolean waitingPayCheck;
    public boolean paid;
    public boolean payReturned;
    /**
     * Loads the pay URL of non-native payments; one per screen, destroyed with it.
     */
    public WebView payWebView;

    public final void createOrder() {
        // Reset so a pay way from an earlier order is never reused. Each loop takes the first pay
        // way whose payType equals the selection; for example, with pay ways [zhifubao, weixin]
        // and weixin selected, the second one is used.
        mPayWay = null;
        if (payType.equals("zhifubao")) {
            for (VipProduct.PayWay payWay : ProductManager.getVipProduct().getPayWays()) {
                if (payWay.payType.equals("zhifubao")) {
                    mPayWay = payWay;
                    break;
                }
            }

        } else {
            for (VipProduct.PayWay payWay : ProductManager.getVipProduct().getPayWays()) {
                if (payWay.payType.equals("weixin")) {
                    mPayWay = payWay;
                    break;
                }
            }
        }

        // When no pay way matches, the dialog closes and nothing else happens, with no toast.
        if (mPayWay == null) {
            dialog.dismiss();
            return;
        }

        // A non-native pay way is completed outside the app, so the flag makes onResume query the
        // order when the user comes back.
        if (mPayWay.isNative == 0) {
            waitingPayCheck = true;

        }

        // The server gets the pay way id, the fixed source "member_level" and the chosen level id.
        requestPay(mPayWay.id, "member_level", chosenMember.id);
    }

    public void requestPay(int pay_way_id, String source, int member_level) {
        ApiClient.createService(WatermarkApi.class).buyVip(pay_way_id, source, member_level)
                .compose(Schedulers.getInstance().applySchedulers())
                .subscribe(new ApiObserver<VipPayResponse>() {
                    @Override
                    public void success(VipPayResponse resultData) {
                        forwardPayResponse(VipActivity.this, resultData);

                    }

                    @Override
                    public void failed(String error) {
                        // A failed request is passed on as null, which handlePayResponse reports
                        // as a failed purchase.
                        forwardPayResponse(VipActivity.this, null);

                    }
                });
    }


    public final void handlePayResponse(VipPayResponse response) {
        if (response == null) {
            dialog.dismiss();
            ToastUtils2.showToast("购买失败");
            return;
        }

        if (payType.equals("zhifubao")) {
            // An empty payInfo is treated as failure for either pay type.
            if (TextUtils.isEmpty(response.getPayInfo())) {
                dialog.dismiss();
                ToastUtils2.showToast("购买失败");

                return;
            }

            // When the response is native, payInfo is handed to the Alipay SDK; otherwise it is
            // treated as a URL and loaded in the pay WebView.
            if (response.getIsNative() == 1) {
                /**
                 * 原生支付
                 * 跳转到支付界面支付
                 */
                final String payInfo = response.getPayInfo();
                // payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread.
                // The dialog is dismissed on the UI thread before the call, and the result map is
                // posted back to the UI thread for handleAliPayResult.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(VipActivity.this);
                        runOnUiThread(() -> getLoadingDialog(VipActivity.this).dismiss());

                        // 调用支付接口，获取支付结果
                        Map<String, String> result = alipay.payV2(payInfo, true);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                forwardAliPayResult(VipActivity.this, result);
                            }
                        });


                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();

            } else {
                loadPayPage(response.getPayInfo());
            }
        } else {
            if (TextUtils.isEmpty(response.getPayInfo())) {
                dialog.dismiss();
                ToastUtils2.showToast("购买失败");

                return;
            }

            // payInfo is JSON that Gson parses into WxPayModel, whose fields fill the PayReq.
            // sendReq passes it to WeChat through the api created in onCreate. No result returns
            // to this method; in this class paid is set only by paySuccess.
            if (response.getIsNative() == 1) {
                /**
                 * payInfo 为调起微信支付所需的参数
                 */
                PayReq req = new PayReq();

                Gson gson = new Gson();
                WxPayModel payModel = gson.fromJson(response.getPayInfo(), WxPayModel.class);
                req.appId = payModel.getAppid();
                req.partnerId = payModel.getPartnerid();
                req.prepayId = payModel.getPrepayid();
                req.nonceStr = payModel.getNoncestr();
                req.timeStamp = payModel.getTimestamp();
                req.packageValue = payModel.getPackageName();
                req.sign = payModel.getSign();
                req.extData = "app data";
                api.sendReq(req);

                dialog.dismiss();

            } else {
                // For a non-native weixin pay way the URL is loaded and the dialog is closed right
                // away.
                loadPayPage(response.getPayInfo());
                dialog.dismiss();

            }
        }
    }

    /**
     * Loads a non-native pay URL in the screen's one pay WebView, made on first use.
     */
    private void loadPayPage(String url) {
        // The WebView is created and configured once, reused for later orders, and destroyed in
        // onDestroy.
        if (payWebView == null) {
            payWebView = new WebView(this);
            configureWebView(payWebView);
        }
        payWebView.loadUrl(url);
    }

    public final void configureWebView(WebView webview) {
        // JavaScript is enabled for the pay pages, and VipWebViewClient catches links that use app
        // schemes.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new VipWebViewClient());
    }

    public final void handleAliPayResult(Map<String, String> result) {
        dialog.dismiss();


        PayResult payResult = new PayResult(result);

        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (resultStatus.equals("9000")) {
            LogUtils.i("VIP --checkAliNativePay");
            queryOrderStatus();

        } else {
            ToastUtils2.showToast(payResult.getMemo());

        }
    }

    /**
     * Being sticky, this also receives an event posted before registration. It only sets the flag;
     * the order check happens on the next onResume.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void paySuccess(PaySuccessEvent event) {
        paid = true;
    }


    public final void queryOrderStatus() {
        // The dialog stays up through this query and refreshUserInfo, and each end path dismisses
        // it. The nonce is a random int from 0 to 9,999,999 drawn from a Random seeded with the
        // current time, sent as decimal text; the version code is sent as text, so 120 becomes
        // "120".
        showLoading("请稍候");
        WatermarkApi api = ApiClient.createService(WatermarkApi.class);
        api.queryOrderStatus(buildOrderStatusRequest("" + StatUtils.getVersionCode(this), "" + new Random(System.currentTimeMillis()).nextInt(10000000)))
                .compose(ResponseTransformer.resultTransformer())
                .compose(Schedulers.getInstance().applySchedulers()).subscribe((Consumer<String>) s -> {
            // Success means the order is settled, so the user info is reloaded to pick up the new
            // membership.
            refreshUserInfo();
        }, (Consumer<Throwable>) throwable -> {
            dialog.dismiss();
            // On failure the flags are cleared so that a later onResume does not query again.
            resetPayState();
        });
    }

    public final void resetPayState() {
        waitingPayCheck = false;
        paid = false;
    }

    public final void refreshUserInfo() {
        WatermarkApi api = ApiClient.createService(WatermarkApi.class);
        OrderStatusRequest request = buildOrderStatusRequest("" + StatUtils.getVersionCode(this), "" + new Random(System.currentTimeMillis()).nextInt(10000000));
        api.bindDevice()
                .compose(ResponseTransformer.resultTransformer())
                .compose(Schedulers.getInstance().applySchedulers())
                .subscribe((Consumer<UserInfo>) userInfo -> {
                    // The returned user replaces the session user, so later reads of UserSession
                    // see the state after payment.
                    UserSession.setCurrentUser(userInfo);
                    dialog.dismiss();
                    resetPayState();
                    ToastUtils2.showToast("购买完成");
                }, (Consumer<Throwable>) throwable -> {
                    // Flags are cleared on failure too, so a failed refresh does not retrigger a
                    // query on resume.
                    resetPayState();
                    dialog.dismiss();

                });
    }

    public final OrderStatusRequest buildOrderStatusRequest(String versionCode, String nonce) {
        OrderStatusRequest request = new OrderStatusRequest();
        UserInfo info = UserSession.getCurrentUser();
        // With no user or an empty user id, the request is returned with no token, id, version or
        // nonce set.
        if (info == null || TextUtils.isEmpty(info.getUser_id())) {
            return request;
        }

        request.setToken(info.getToken());
        request.setUser_id(info.getUser_id());
        request.setApp_ver_code(versionCode);
        request.setNonce(nonce);

        return request;

    }

    public final void showEvaluation(List<CommentBean> evaluations, String error) {
        // On an empty list the caller's error text is toasted and the current adapter is left in
        // place.
        if (evaluations == null || evaluations.size() == 0) {
            ToastUtils2.showToast(error);
        } else {
            CommentAdapter adapter = new CommentAdapter(evaluations, this);
            evaluationRecyclerView.setAdapter(adapter);
        }
    }

    public class HideTask implements Runnable {
        public void run() {

        }
    }


    /**
     * These static accessors and forwarders let the anonymous callbacks and the pay thread reach
     * fields and methods through an explicit activity reference.
     */
    public static TabLayout getTabLayout(VipActivity activity) {
        return activity.tabLayout;
    }

    public static RecyclerView getEvaluationRecycler(VipActivity activity) {
        return activity.evaluationRecyclerView;
    }

    public static List<VipProduct.Member> setMembers(VipActivity activity, List<VipProduct.Member> members) {
        activity.datas = members;
        return members;
    }

    public static void refreshMembers(VipActivity activity) {
        activity.showMembers();
    }

    public static void forwardEvaluation(VipActivity activity, List<CommentBean> evaluation, String error) {
        activity.showEvaluation(evaluation, error);
    }

    public static void forwardPayResponse(VipActivity activity, VipPayResponse payResponse) {
        activity.handlePayResponse(payResponse);
    }

    public static ImageView getTipImage(VipActivity activity) {
        return activity.tipImage;
    }

    public static void forwardAliPayResult(VipActivity vipActivity, Map<String, String> result) {
        vipActivity.handleAliPayResult(result);
    }

    public static LoadingDialog getLoadingDialog(VipActivity vipActivity) {
        return vipActivity.dialog;
    }

    public static boolean setPayReturned(VipActivity vipActivity, boolean returned) {
        // Assigns the flag and returns the new value.
        return vipActivity.payReturned = returned;
    }


    public static void start(Context context) {
        // Unregistered users are sent to login instead of to this screen.
        if (!UserSession.isRegistered()) {
            LoginActivity.start(context);
            return;
        }

        Intent intent = new Intent(context, VipActivity.class);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public class VipWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Pay pages hand off to apps through these schemes, which a WebView cannot load, so
            // they are sent as an ACTION_VIEW intent. Returning true stops the WebView from
            // loading them, and any other URL gets the default handling.
            if (url.startsWith("weixin://") || url.startsWith("alipay://") || url.startsWith("alipays://")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                payReturned = true;
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

        }
    }

    public final void showLoading(String message) {
        try {
            // The isAdded check keeps the same dialog fragment from being added twice when calls
            // overlap, such as pay followed by queryOrderStatus. Any exception from show, for
            // example after state is saved, is ignored and no dialog appears.
            if (dialog != null && !dialog.isAdded()) {
                dialog.show(getSupportFragmentManager(), "LOADING");
            }
        } catch (Exception ignored) {
        }
    }
}
