/*
 * Runs the app's main screen: a four-page ViewPager switched by a bottom bar, plus the work done
 * at startup. onCreate builds the pager first, because push intents are handed to homeFragment. It
 * then asks for storage permissions unless a denial was recorded within a channel-dependent number
 * of days. It fetches the init config and checks for an update, and starts the third-party SDKs
 * only after policy consent. Bar clicks and EventBus events all end in viewPager.setCurrentItem,
 * and onPageSelected then restyles the bar and animates the chosen icon. UserSession,
 * AppConfigManager and the ApiClient headers are process-wide state that onSaveInstanceState
 * stores and onRestoreInstanceState puts back.
 */
package com.ft.watermark.ui

import android.Manifest
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.jpush.android.api.JPushInterface
import cn.jzvd.Jzvd
import com.ft.net.bean.response.AppInitInfo
import com.ft.net.bean.response.UserInfo
import com.ft.watermark.App
import com.ft.watermark.R
import com.ft.watermark.bean.HeaderHolder
import com.ft.watermark.bean.JPushExtras
import com.ft.watermark.event.ToAllFunEvent
import com.ft.watermark.event.ToFileEvent
import com.ft.watermark.event.ToHomeEvent
import com.ft.watermark.utils.ADSwitcher
import com.ft.watermark.utils.AppConfigManager
import com.ft.watermark.utils.DownloadAppTask
import com.ft.watermark.utils.LogUtils
import com.ft.watermark.utils.ShopAppUtil
import com.ft.watermark.utils.StatUtils
import com.ft.watermark.utils.ToastUtils
import com.ft.watermark.utils.oaid.OAIDUtils
import com.ft.watermark.widget.NoScrollViewPager
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsScene
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import app.util.AppChannel
import app.util.StatsReporter
import app.util.StatusBarUtil
import app.net.ApiClient
import app.response.ResponseTransformer
import app.scheduler.Schedulers
import app.watermark.net.WatermarkApi
import app.session.UserSession
import app.adapter.TabPagerAdapter
import app.base2.BaseActivity
import app.callback.CancelListener
import app.dialog2.HomeDialog
import app.dialog2.PrivacyDialog
import app.dialog2.TutorialDialog
import app.dialog2.UpdateDialog
import app.error.StackTraceLogger
import app.home.HomeFragment
import app.ui.mine.MeFragment
import app.watermark.ui.list.VideoListFragment
import oaid.OaidInitializer
import stats.StatsAgent
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import jonathanfinerty.once.Once
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set by checkPushMessage to the parse result whenever an intent carries JExtras; intents
     * without that extra leave it unchanged.
     */
    private var pushExtras: JPushExtras? = null


    /**
     * Created in setupViewPager; checkPushMessage calls into it, so setupViewPager must run before
     * the first checkPushMessage or the lateinit access throws.
     */
    private lateinit var homeFragment: HomeFragment


    /**
     * Built on first need and then reused, so its force flag comes from the version that first
     * opened it.
     */
    private var updateDialog: UpdateDialog? = null

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * leaves the activity.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Days that a recorded permission denial holds off the request; onCreate sets it from the
     * channel before requestPermissions reads it.
     */
    private var permissionDelayDays = 1L

    /**
     * Lets onResume skip the resume that directly follows onCreate.
     */
    private var firstResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        StatusBarUtil.setLightMode(this, false)



        // bindViewPager must come first, because setupViewPager and every page switch use the
        // lateinit viewPager it assigns.
        bindViewPager()
        setupViewPager()
        initViews()
        initHooks()

        val channel = AppChannel.getChannelPrefix()
        // Channel prefixes containing the checked substring wait 10 days after a denial before
        // asking again; all other channels wait 1 day.
        permissionDelayDays = if (channel.contains("yingyongbao")) 10L else 1L

        requestPermissions()
        initExtras()
        // the init info (version, banners, switches) is fetched once per start, then the version is checked
        addDisposable(ApiClient.createService(WatermarkApi::class.java).getInitInfo()
            .compose(ResponseTransformer.resultTransformer()).compose(Schedulers.getInstance().applySchedulers())
            .subscribe({ AppConfigManager.saveConfig(it); checkVersionUpdate() }, StackTraceLogger))

        if (!UserSession.isVip()) {
            ADSwitcher.isTest()
        }

        Log.i("--regist--", "registrationID=" + JPushInterface.getRegistrationID(this))
        // Handles a push payload in the launch intent; this runs after setupViewPager, so
        // homeFragment already exists.
        checkPushMessage(intent)
        // Registers the ToAllFunEvent, ToFileEvent and ToHomeEvent handlers further down.
        EventBus.getDefault().register(this)

        // The tutorial's start callback jumps straight to page 2.
        TutorialDialog(this, object : TutorialDialog.OnTutorialListener {
            override fun onStartTutorial() {
                goToAllFunPage() //跳转至视频
            }
        }).show()
        // The SDKs start only once the policies are agreed (AGREE_POLICY, stored by PrivacyDialog), which asks on
        // every start until then. A restore runs them in onRestoreInstanceState.
        val consent = getSharedPreferences("SHARED_USER", Context.MODE_PRIVATE)
        if (!consent.getBoolean("AGREE_POLICY", false)) PrivacyDialog(this).apply {
            setOnDismissListener { if (consent.getBoolean("AGREE_POLICY", false)) { initSdks(); initOaid() } }
        }.show() else if (savedInstanceState == null) { initSdks(); initOaid() }


    }

    private fun initViews() {
        findViewById<LinearLayout>(R.id.home_layout_home).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.home_layout_works).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.home_layout_me).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.home_layout_act).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.home_layout_video).setOnClickListener(this)

        findViewById<ImageView>(R.id.main_iv_float_act_close).setOnClickListener(this)
        findViewById<ImageView>(R.id.main_iv_float_act).setOnClickListener(this)

        // The activity entry and the floating banner start hidden, and the video tab is shown in
        // their place.
        findViewById<LinearLayout>(R.id.home_layout_act).visibility =
            View.GONE
        findViewById<ViewGroup>(R.id.main_layout_float_act).visibility =
            View.GONE
        findViewById<LinearLayout>(R.id.home_layout_video).visibility =
            View.VISIBLE

    }

    private fun bindViewPager() {
        // Assigns the lateinit viewPager; any pager access before this throws.
        viewPager = findViewById<NoScrollViewPager>(R.id.main_view_pager)

    }


    private fun showInvitedGuide() {
        // Once.beenDone with MINUTES and 20 is true if INVITED_GUIDE was marked within the last 20
        // minutes. The dialog therefore appears at most once per 20 minutes, and only for
        // registered users with isShared == 1. The mark is set only when the dialog actually
        // shows.
        if (!Once.beenDone(
                TimeUnit.MINUTES, 20L,
                "INVITED_GUIDE"
            ) && UserSession.isRegistered()
        ) {
            val userInfo: UserInfo = UserSession.getCurrentUser()
            if (userInfo.isShared == 1) {
                Once.markDone("INVITED_GUIDE")
                HomeDialog(this).show()
            }
        }
    }

    private fun checkVersionUpdate() {
        // Reads the version saved by the init request. Nothing is shown when there is no version,
        // when version_code is 220 or less, or when show_dialog is not 1. Example: code 221 with
        // show_dialog 1 passes.
        val version = AppConfigManager.getVersion() ?: return
        if (version.version_code <= 220) return
        if (version.show_dialog != 1) return
        if (updateDialog == null) updateDialog = UpdateDialog(this, version.force == 1)
        // Inside run, this is the dialog, so UpdateListener gets the dialog and this@MainActivity.
        // show is skipped while the dialog is already up, so a repeat call only refreshes the
        // version it displays.
        updateDialog?.run {
            showVersion(version)
            setListener(UpdateListener(this, this@MainActivity, version))
            if (!isShowing) show()
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows onCreate and is skipped; the invited guide is checked on each
        // later resume.
        if (firstResume) {
            firstResume = false
            return
        }
        showInvitedGuide()
    }


    override fun onBackPressed() {
        // Order matters: a playing Jzvd video takes the back press first, then any page other than
        // 0 returns to page 0, and only on page 0 does the double-press exit apply. Example:
        // presses at t=0 and t=1500 ms exit. A second press at t=2500 ms only shows the toast
        // again and restarts the window.
        if (Jzvd.backPress()) return
        if (viewPager.currentItem != 0) {
            viewPager.currentItem = 0
            return
        }
        val current = System.currentTimeMillis()
        if (current - lastBackPressTime > 2000) {
            lastBackPressTime = current
            ToastUtils.showShort("再按一次退出")
        } else {
            super.onBackPressed()
        }

    }

    private fun requestPermissions() {
        // The request runs unless a denial was marked within permissionDelayDays. Only a denial is
        // marked, so after a grant the request repeats on each start. READ_PHONE_STATE joins the
        // list only while ADSwitcher.isShowAd() is true; otherwise listOfNotNull drops the null.
        // RxPermissions reports false if any requested permission is refused.
        if (!Once.beenDone(TimeUnit.DAYS, permissionDelayDays, "HOME_PERMISSION")) {
            val disposable = RxPermissions(this)
                .request(*listOfNotNull(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    if (ADSwitcher.isShowAd()) Manifest.permission.READ_PHONE_STATE else null
                ).toTypedArray()).subscribe { success ->
                    if (!success) Once.markDone("HOME_PERMISSION")
                }
            addDisposable(disposable)
        }
    }


    override fun onClick(view: View?) {

        // Bar items map to pager pages 0 to 3, and false skips the smooth scroll. The
        // onPageSelected that follows restyles the bar.
        when (view?.id) {
            R.id.home_layout_home -> {
                viewPager.setCurrentItem(0, false)

            }
            R.id.home_layout_works -> {
                viewPager.setCurrentItem(1, false)

            }
            R.id.home_layout_video -> {
                viewPager.setCurrentItem(2, false)


            }
            R.id.home_layout_me -> {
                viewPager.setCurrentItem(3, false)

            }

            R.id.main_iv_float_act_close -> {
                findViewById<ViewGroup>(R.id.main_layout_float_act)
                    .visibility = View.GONE
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtils.i("onNewIntent")

        // A non-empty ACT_URL is handed to ShopAppUtil with an empty first string argument. The !!
        // holds because TextUtils.isEmpty returned false, which also rules out null.
        val url = intent?.getStringExtra("ACT_URL")
        if (!TextUtils.isEmpty(url)) {
            ShopAppUtil.openTaoBaoApp(this, "", url!!)
        }
        checkPushMessage(intent)
        // The result screens come back here with TO_WORKS = 1: show the works tab.
        if (intent?.getIntExtra("TO_WORKS", 0) == 1) {
            viewPager.setCurrentItem(1)
        }
    }


    private fun checkPushMessage(intent: Intent?) {
        // JExtras holds the push payload as JSON. GsonUtils turns it into JPushExtras, and only a
        // non-null result is forwarded to homeFragment.handlePush.
        val extras = intent?.getStringExtra("JExtras")
        LogUtils.i("checkPushMsg")
        if (extras != null) {
            val parsed = GsonUtils.fromJson(extras, JPushExtras::class.java)
            pushExtras = parsed
            if (parsed != null) {
                homeFragment.handlePush(parsed)
            }


        }
    }


    override fun onStop() {
        super.onStop()
        isAppForeground()
    }

    private fun initOaid() {
        // OaidInitializer gets the application context before OAIDUtils starts loading, and the
        // result goes to OAIDCallback.
        OaidInitializer.init(App.application)
        OAIDUtils.loadOAID(this, OAIDCallback())
    }


    /**
     * Nested rather than inner, so it holds no reference to the activity. A loaded OAID is set on
     * the shared ApiClient; a failure leaves it unset.
     */
    private class OAIDCallback :
        OAIDUtils.OnOAIDLoadCallBack {
        override fun loadSuccess(oaid: String) {
            ApiClient.getInstance().setOaid(oaid)
        }

        override fun loadFailed() {

        }

    }


    /**
     * Resets ApiClient and fills its default headers: channel prefix and suffix, version name and
     * code, app key, Android ID, and "-1" for token and user id. onRestoreInstanceState relies on
     * this reset happening before it reapplies the saved headers.
     */
    private fun initHttpHeaders() {
        ApiClient.init()
        ApiClient.getInstance().setAppChannel(AppChannel.getChannelPrefix())
        ApiClient.getInstance().setAppChannelDev(AppChannel.getChannelSuffix())
        ApiClient.getInstance().setVersionName(StatUtils.getVersionName(this).toString())
        ApiClient.getInstance().setVersionCode(StatUtils.getVersionCode(this).toString())
        ApiClient.getInstance().setAppKey("YOUR_APP_KEY")
        ApiClient.getInstance().setToken("-1")
        ApiClient.getInstance().setUserId("-1")
        ApiClient.getInstance().setAndroidId(DeviceUtils.getAndroidID())
        System.getProperty("http.agent")
    }


    /**
     * Configures analytics, push and the share platform, then the HTTP headers, then calls
     * StatsAgent.start. It is reached from onCreate once consent exists, and from
     * onRestoreInstanceState.
     */
    private fun initSdks() {

        UMConfigure.init(
            App.application,
            "YOUR_UMENG_APP_KEY",
            AppChannel.getChannelPrefix(),
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        StatsAgent.init(App.application, AppChannel.getChannelPrefix(), true)
        StatsAgent.setDebugMode(false)
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET")
        PlatformConfig.setWXFileProvider("com.ft.watermark.fileprovider")

        initHttpHeaders()

        StatsAgent.start(this, true)

    }

    /**
     * 应用是否处于前台
     *
     * @return true:在前台，false：退到后台
     */
    fun isAppForeground(): Boolean {
        // Scans the running processes for one named like this package at IMPORTANCE_FOREGROUND; a
        // null process list, or no match, gives false.
        val activityManager: ActivityManager = applicationContext.getSystemService(
            Context.ACTIVITY_SERVICE
        ) as ActivityManager
        val packageName: String = applicationContext.packageName
        val appProcesses: List<RunningAppProcessInfo> = activityManager.runningAppProcesses
            ?: return false
        for (processInfo in appProcesses) {
            // The name of the process that this object is associated with.
            if (processInfo.processName == packageName
                && processInfo.importance
                == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            ) {
                return true
            }
        }
        return false
    }
    //全部功能

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun toAllFunPager(event: ToAllFunEvent) {
        // ThreadMode.MAIN delivers on the main thread, so the pager is changed there even when the
        // event is posted from another thread.
        viewPager.setCurrentItem(2)
    }

    //跳转至作品页
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun toFilePager(event: ToFileEvent) {
        viewPager.setCurrentItem(1)
    }

    //跳转至首页
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun toHomePager(event: ToHomeEvent) {
        viewPager.setCurrentItem(0)
    }


    private fun setupViewPager() {
        // homeFragment is kept in a field for push handling; the other pages are held only by the
        // adapter.
        homeFragment = HomeFragment.newInstance()
        val videoFragment = VideoListFragment.newInstance()

        val meFragment = MeFragment.newInstance()

        var scene = KsScene.Builder(6844000083).build()
        var ksContentPage = KsAdSDK.getLoadManager().loadContentPage(scene)
        ksContentPage.fragment


        // Adapter order fixes the page indexes used everywhere else: 0 home, 1 VideoListFragment,
        // 2 TutorialListFragment with argument 0, 3 MeFragment.
        val pagerAdapter = TabPagerAdapter(supportFragmentManager)
        pagerAdapter.addFragment(homeFragment)
        pagerAdapter.addFragment(videoFragment)
        pagerAdapter.addFragment(TutorialListFragment.newInstance(0))
        pagerAdapter.addFragment(meFragment)

        viewPager.adapter = pagerAdapter

        // This is set before the listener is added, so no onPageSelected runs for the start page
        // and the bar keeps its layout styling.
        viewPager.currentItem = 0

        // set offscreen limit
        viewPager.offscreenPageLimit = 4
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Pages 0 and 1 restyle the bar inline, while pages 2 and 3 go through updateVideoTab
            // and updateMeTab. Each branch sets the chosen icon to its pressed drawable and the
            // theme colour and greys the other three. It then animates the chosen icon and reports
            // main_navigation_click with that page's label.
            override fun onPageSelected(index: Int) {
                when (index) {
                    0 -> {
                        findViewById<ImageView>(R.id.home_iv_home)
                            .setImageResource(R.drawable.ic_home_act_press)
                        findViewById<TextView>(R.id.home_tv_home)
                            .setTextColor(resources.getColor(R.color.color_theme))

                        findViewById<ImageView>(R.id.home_iv_works).setImageResource(R.drawable.ic_home_works)
                        findViewById<TextView>(R.id.home_tv_works).setTextColor(
                            resources.getColor(
                                R.color.color_b6b6b6
                            )
                        )

                        findViewById<ImageView>(R.id.home_iv_me).setImageResource(R.drawable.ic_home_me)
                        findViewById<TextView>(R.id.home_tv_me).setTextColor(
                            resources.getColor(
                                R.color.color_b6b6b6
                            )
                        )
                        findViewById<ImageView>(R.id.home_iv_video).setImageResource(R.drawable.ic_all_fun_follow)
                        findViewById<TextView>(R.id.home_tv_video).setTextColor(
                            resources.getColor(
                                R.color.color_b6b6b6
                            )
                        )

                        animateTab(
                            this@MainActivity,
                            findViewById(R.id.home_iv_home)
                        )

                        StatsReporter.reportEventPair("main_navigation_click", "page_type", "首页")

                    }
                    1 -> {
                        findViewById<ImageView>(R.id.home_iv_home)
                            .setImageResource(R.drawable.ic_home_home)
                        findViewById<TextView>(R.id.home_tv_home).setTextColor(
                            resources.getColor(
                                R.color.color_b6b6b6
                            )
                        )

                        findViewById<ImageView>(R.id.home_iv_works)
                            .setImageResource(R.drawable.ic_home_works_press)
                        findViewById<TextView>(R.id.home_tv_works)
                            .setTextColor(resources.getColor(R.color.color_theme))

                        findViewById<ImageView>(R.id.home_iv_me).setImageResource(R.drawable.ic_home_me)
                        findViewById<TextView>(R.id.home_tv_me).setTextColor(
                            resources.getColor(
                                R.color.color_b6b6b6
                            )
                        )
                        findViewById<ImageView>(R.id.home_iv_video).setImageResource(R.drawable.ic_all_fun_follow)
                        findViewById<TextView>(R.id.home_tv_video).setTextColor(
                            resources.getColor(
                                R.color.color_b6b6b6
                            )
                        )

                        animateTab(
                            this@MainActivity,
                            findViewById(R.id.home_iv_works)
                        )

                        StatsReporter.reportEventPair("main_navigation_click", "page_type", "作品")
                    }

                    2 -> {
                        selectVideoTab(this@MainActivity)
                    }

                    3 -> {
                        selectMeTab(this@MainActivity)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })


    }


    private fun selectVideoTab(mainActivity: MainActivity) {
        mainActivity.updateVideoTab()
    }

    private fun selectMeTab(mainActivity: MainActivity) {
        mainActivity.updateMeTab()
    }

    private fun updateMeTab() {
        findViewById<ImageView>(R.id.home_iv_home).setImageResource(R.drawable.ic_home_home)
        findViewById<TextView>(R.id.home_tv_home).setTextColor(resources.getColor(R.color.color_b6b6b6))

        findViewById<ImageView>(R.id.home_iv_works).setImageResource(R.drawable.ic_home_works)
        findViewById<TextView>(R.id.home_tv_works).setTextColor(resources.getColor(R.color.color_b6b6b6))

        findViewById<ImageView>(R.id.home_iv_video).setImageResource(R.drawable.ic_all_fun_follow)
        findViewById<TextView>(R.id.home_tv_video).setTextColor(resources.getColor(R.color.color_b6b6b6))

        findViewById<ImageView>(R.id.home_iv_me).setImageResource(R.drawable.ic_home_me_press)
        findViewById<TextView>(R.id.home_tv_me).setTextColor(resources.getColor(R.color.color_theme))


        animateTab(this, findViewById(R.id.home_iv_me))
        StatsReporter.reportEventPair("main_navigation_click", "page_type", "我的")
    }

    private fun updateVideoTab() {

        findViewById<ImageView>(R.id.home_iv_home).setImageResource(R.drawable.ic_home_home)
        findViewById<TextView>(R.id.home_tv_home).setTextColor(resources.getColor(R.color.color_b6b6b6))

        findViewById<ImageView>(R.id.home_iv_works).setImageResource(R.drawable.ic_home_works)
        findViewById<TextView>(R.id.home_tv_works).setTextColor(resources.getColor(R.color.color_b6b6b6))

        findViewById<ImageView>(R.id.home_iv_me).setImageResource(R.drawable.ic_home_me)
        findViewById<TextView>(R.id.home_tv_me).setTextColor(resources.getColor(R.color.color_b6b6b6))

        // The video tab's drawables run the other way round: the selected state uses
        // ic_all_fun_unfollow, and every unselected state elsewhere uses ic_all_fun_follow.
        findViewById<ImageView>(R.id.home_iv_video).setImageResource(R.drawable.ic_all_fun_unfollow)
        findViewById<TextView>(R.id.home_tv_video).setTextColor(resources.getColor(R.color.color_theme))

        animateTab(this, findViewById(R.id.home_iv_video))
        StatsReporter.reportEventPair("main_navigation_click", "page_type", "涨粉教程")

    }


    /**
     * 全部功能
     */
    fun goToAllFunPage() {
        viewPager.setCurrentItem(2, false)
    }


    private lateinit var viewPager: ViewPager

    private fun animateTab(mainActivity: MainActivity, imageView: ImageView) {
        mainActivity.startScaleAnimation(imageView)

    }

    /**
     * Scales the icon from half size to full size around its own centre over 300 ms.
     * OvershootInterpolator(1.1f) briefly goes past full size before settling. A null view does
     * nothing.
     */
    private fun startScaleAnimation(view: ImageView?) {
        view?.run {
            val animation = ScaleAnimation(
                0.5f, 1f, 0.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            animation.duration = 300 // animation duration

            animation.repeatCount = 0 // animation repeat count
            animation.interpolator = OvershootInterpolator(1.1f)

            startAnimation(animation)
        }

    }


    /**
     * Handles UpdateDialog's buttons and keeps the dialog, the activity and the version it was
     * built for.
     */
    private class UpdateListener(
        private val dialog: UpdateDialog,
        private val activity: MainActivity,
        private val info: AppInitInfo.VersionInfo
    ) : CancelListener {

        override fun onStart() {
            // Storage permission must be granted before DownloadAppTask runs with the file URL and
            // the version code as strings; a refusal only shows a toast. The subscription is added
            // to the activity's disposables.
            val disposable = RxPermissions(activity)
                .request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ).subscribe({ success ->
                    if (success) {
                        DownloadAppTask(activity, true)
                            .execute(info.file, info.version_code.toString())
                    } else ToastUtils.showShort("没有存储权限，无法更新")
                }, StackTraceLogger)
            activity.addDisposable(disposable)
        }

        override fun onCancel() {
            // Cancel only dismisses the dialog and records nothing, so the next checkVersionUpdate
            // can show it again.
            dialog.dismiss()
        }
    }


    private fun initHooks() {
    }

    private fun initExtras() {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtils.i("crash---------onSaveInstanceState")
        // The user is stored only when a session exists. Config and the ApiClient default headers
        // are always stored, which is why onRestoreInstanceState casts header without a null
        // check.
        if (UserSession.getCurrentUser() != null)
            outState.putSerializable("user", UserSession.getCurrentUser())
        outState.putSerializable("config", AppConfigManager.getAppConfig())
        outState.putSerializable("header", HeaderHolder(ApiClient.getInstance().defaultHeaders))
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        LogUtils.i("crash---------onRestoreInstanceState")
        val user = savedInstanceState.getSerializable("user")
        // getSerializable returns null for an absent user, and the nullable cast passes that null
        // on to setCurrentUser.
        UserSession.setCurrentUser(user as UserInfo?)
        val config = savedInstanceState.getSerializable("config")
        AppConfigManager.saveConfig(config as AppInitInfo?)
        // initSdks runs initHttpHeaders, which calls ApiClient.init() and sets token and user id
        // to "-1". The saved headers are therefore applied after it, so these defaults do not win.
        initSdks()
        val header = savedInstanceState.getSerializable("header") as HeaderHolder
        ApiClient.setHeaders(header.header)
        initOaid()
    }

    override fun onPause() {
        super.onPause()
        // Releases every Jzvd player whenever the screen pauses, so playback does not continue
        // behind other screens.
        Jzvd.releaseAllVideos()
    }

}
