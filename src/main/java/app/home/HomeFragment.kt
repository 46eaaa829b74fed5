/*
 * Home screen that gates each feature icon behind a login check and storage permission, opens a
 * gallery picker, and sends the picked video or image to an editor screen. The request code ties
 * the steps together: onClick and the push or banner routes pass a code to
 * requestStoragePermission, then startPictureSelector, and onActivityResult dispatches on the same
 * code. The fragment also runs a carousel of fixed tutorial slides, with slides from a sticky
 * EventBus event appended, a recommended-apps grid loaded from the network, and an optional banner
 * ad. pendingLoading and dialogShowing keep the loading dialog consistent across the image
 * conversion and onResume. onCreateView must bind views before anything touches the lateinit
 * fields.
 */
package app.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.ft.net.bean.response.RecommendApp
import com.ft.net.bean.response.SliderDatas
import com.ft.net.bean.response.SliderDatas.BannerBean
import com.ft.watermark.R
import com.ft.watermark.bean.JPushExtras
import com.ft.watermark.event.HomeBannerEvent
import com.ft.watermark.ui.MainActivity
import com.ft.watermark.ui.PicRemoveMarkActivity
import com.ft.watermark.ui.TutorialListActivity
import com.ft.watermark.ui.me.LoginActivity
import com.ft.watermark.ui.removeonline.WaterMarkOnlineActivity
import com.ft.watermark.ui.video.RemoveMarkHandActivity
import com.ft.watermark.ui.video.VideoAccelerateActivity
import com.ft.watermark.ui.video.VideoCutActivity
import com.ft.watermark.ui.video.VideoCutToGifActivity
import com.ft.watermark.ui.video.VideoMirrorActivity
import com.ft.watermark.ui.video.VideoModMd5Activity
import com.ft.watermark.ui.video.VideoMuteActivity
import com.ft.watermark.ui.video.VideoResizeActivity
import com.ft.watermark.ui.video.VideoReverseActivity
import com.ft.watermark.ui.vip.VipActivity
import com.ft.watermark.utils.ADSwitcher
import com.ft.watermark.utils.BitmapUtil
import com.ft.watermark.utils.CommonUtil
import com.ft.watermark.utils.DownloadAppTask
import com.ft.watermark.utils.LogUtils
import com.ft.watermark.utils.PackageUtil
import com.ft.watermark.utils.ShopAppUtil
import com.ft.watermark.utils.StatusbarColorUtils
import com.ft.watermark.utils.ToastUtils
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

import app.dialog.LoadingDialog
import app.util.StatsReporter
import app.net.ApiObserver
import app.net.ApiClient
import app.scheduler.Schedulers
import app.session.UserSession
import app.core.AppEnv
import app.ad.banner.BannerAd
import app.ad.base.BannerCallback
import app.adapter.GlideImageLoader
import app.adapter.ImageBannerAdapter
import app.adapter.RecommendAppAdapter
import app.watermark.net.WatermarkApi
import app.callback.SuccessListener

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.components.SimpleImmersionOwner
import com.gyf.immersionbar.components.SimpleImmersionProxy
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.File

/**
 * 首页
 */
class HomeFragment : Fragment(), View.OnClickListener,
  SimpleImmersionOwner {
  /**
   * Holds push data that arrived before the view existed; onViewCreated replays it through
   * handlePush, which clears it once handled.
   */
  private var pushExtras: JPushExtras? = null
  /**
   * Set only in onViewCreated and never reset here, so handlePush acts at once on any later call.
   */
  private var viewCreated = false

  /**
   * Assigned only in the recommend request's success callback, right before setupRecommendGrid
   * reads it; reading it earlier would throw.
   */
  private lateinit var appList: List<RecommendApp>
  /**
   * Captured in onSubscribe so onDestroy can dispose the request and keep its callback from
   * touching the destroyed layout.
   */
  private var recommendRequest: Disposable? = null
  /**
   * Created at most once by refreshBannerAd; staying non-null is what stops each onResume from
   * loading another ad.
   */
  private var adBanner: BannerAd? = null
  private lateinit var bannerLayout: FrameLayout
  private var loadingDialog: LoadingDialog? = null
  /**
   * Guard flag for the dialog helpers: a second show while true creates no second dialog, and a
   * dismiss while false does nothing.
   */
  private var dialogShowing = false
  /**
   * True while the image-to-PNG conversion runs, so onResume shows the dialog again instead of
   * dismissing it if the user left and came back mid-conversion.
   */
  private var pendingLoading: Boolean = false

  /**
   * The lifecycle overrides below forward to this proxy so it can decide when to call
   * initImmersionBar.
   */
  private val presenter = SimpleImmersionProxy(this)

  //视频去水印
  private lateinit var ivVideoRemove: ImageView

  //在线去水印
  private lateinit var ivVideoRemoveOnline: ImageView

  //去除音频
  private lateinit var ivVideoMute: ImageView

  //视频变速
  private lateinit var ivVideoAccelerate: ImageView

  //图片去水印
  private lateinit var ivPicRemoveMark: ImageView

  //时间裁剪
  private lateinit var ivVideoCutTime: ImageView

  //画面裁剪
  private lateinit var ivVideoCutSize: ImageView

  //视频信息修改md5
  private lateinit var ivVideoMd5: ImageView
  private lateinit var ivVideoReverse: ImageView

  private lateinit var ivTutorial: ImageView

  //状态栏
  private lateinit var statusBarView: View

  //视频镜像
  private lateinit var ivVideoMirror: ImageView

  //视频转gif
  private lateinit var ivVideoGif: ImageView

  //教程轮播图适配器
  private var bannerAdapter: ImageBannerAdapter? = null
  /**
   * Starts empty and is filled by setupTutorialBanner; initOrderBanner puts these slides first so
   * the tutorial positions stay 0 to 2.
   */
  private var tutorialSlides = listOf<BannerBean>()

  //推荐应用列表
  private lateinit var gvRecommend: GridView

  //开通会员
  private lateinit var homeIvOpenVip: ImageView

  //轮播view
  private lateinit var banner: Banner<SliderDatas.BannerBean, ImageBannerAdapter>

  //教程图标上下浮动动画
  private var translateAnim: TranslateAnimation? = null

  //教程图标缩放动画
  private var scaleAnim: ScaleAnimation? = null

  //执行动画
  private var animSet: AnimationSet? = null

  /**
   * Needs bindViews to have run first, because every view used here is lateinit and set there.
   */
  private fun bindClickListeners() {
    ivVideoRemoveOnline.setOnClickListener(this)
    ivVideoRemove.setOnClickListener(this)
    ivVideoCutTime.setOnClickListener(this)
    ivVideoMute.setOnClickListener(this)
    ivVideoCutSize.setOnClickListener(this)
    ivVideoMd5.setOnClickListener(this)
    ivVideoGif.setOnClickListener(this)
    ivTutorial.setOnClickListener(this)
    ivVideoMirror.setOnClickListener(this)
    ivVideoReverse.setOnClickListener(this)
    ivVideoAccelerate.setOnClickListener(this)
    ivPicRemoveMark.setOnClickListener(this)
    homeIvOpenVip.setOnClickListener(this)
    // Starts the tutorial icon's looping animation once, at view creation.
    startIconAnimation()
  }

  /**
   * 未登录时跳转登录页面。
   * */
  private fun ensureLoggedIn(): Boolean {
    // Returns false after opening the login screen, so callers return early and skip both the
    // permission request and the analytics event.
    if (!UserSession.isRegistered()) {
      LoginActivity.start(requireContext())
      return false
    }
    return true
  }


  /**
   * Being sticky, the last posted event is delivered at once when onCreateView registers, even if
   * it was posted earlier; registration comes after bindViews, so banner and tutorialSlides are
   * ready by then.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  fun initOrderBanner(event: HomeBannerEvent) {
    val banners = event.banners
    // the init info's home slides follow the tutorial slides; a click on one routes it by act_type
    if (banners.isNullOrEmpty()) return
    // Replaces the carousel data with the tutorial slides followed by the event's slides, e.g. 3
    // tutorial plus 2 event slides gives 5; an empty or null list keeps the tutorial slides only.
    banner.setDatas(tutorialSlides + banners)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    presenter.onActivityCreated(savedInstanceState)
  }

  /**
   * Handles the picker result for every request code; nothing happens on a cancel or a null
   * intent.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode == Activity.RESULT_OK) {
      data?.let {
        // Only the first selection is used, which fits the single-selection mode set in
        // startPictureSelector.
        val localMedia: LocalMedia = PictureSelector.obtainMultipleResult(it)[0]
        // Videos shorter than 5000 ms are rejected, matching the selector's 5-second minimum; e.g.
        // a 3200 ms clip picked for code 4 shows the toast and stops. Code 10 is an image, so it
        // skips this check.
        if (localMedia.duration < 5000 && requestCode != 10) {
          ToastUtils.showShort("视频不能少于5秒")
          return
        }
        // From API 29 (Android 10) the selector's Q-transformed copy is used, because
        // isAndroidQTransform(true) is set there.
        val path: String = if (Build.VERSION.SDK_INT >= 29) {
          localMedia.androidQToPath
        } else {
          localMedia.path
        }
        // Glide decodes the file only as a readability check; the target from submit() is never
        // shown, and the real work runs in the listener.
        Glide.with(AppEnv.getInstance().context).load(Uri.fromFile(File(path)))
          .listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
              e: GlideException?,
              model: Any?,
              target: Target<Drawable>,
              isFirstResource: Boolean,
            ): Boolean {
              // Returning true marks the failure as handled, so a file Glide cannot decode ends
              // here with the damaged-video toast.
              ToastUtils.showShort("此视频已损坏")
              return true
            }

            override fun onResourceReady(
              resource: Drawable,
              model: Any,
              target: Target<Drawable>?,
              dataSource: DataSource, isFirstResource: Boolean,
            ): Boolean {
              // Each video code passes the path and duration in milliseconds to its editor; the
              // numbers must match the codes that onClick, route and handlePush send.
              when (requestCode) {
                //视频去水印
                1 -> {
                  RemoveMarkHandActivity.start(requireContext(), path, localMedia.duration)

                }

                //画面裁剪
                2 -> {
                  VideoResizeActivity.start(requireContext(), path, localMedia.duration)
                }

                //裁剪时长
                3 -> {

                  VideoCutActivity.launch(
                    requireContext(),
                    path, localMedia.duration
                  )
                }
                //去除音频
                4 -> {
                  VideoMuteActivity.start(requireContext(), path, localMedia.duration)
                }
                //视频信息修改md5
                5 -> {
                  VideoModMd5Activity.start(requireContext(), path, localMedia.duration)
                }
                //视频变速
                6 -> {
                  VideoAccelerateActivity.start(requireContext(), path, localMedia.duration)
                }
                //逆序视频
                7 -> {
                  VideoReverseActivity.start(requireContext(), path, localMedia.duration)
                }
                //视频镜像
                8 -> {
                  VideoMirrorActivity.start(requireContext(), path, localMedia.duration)
                }
                //视频转gif
                9 -> {
                  VideoCutToGifActivity.start(requireContext(), path, localMedia.duration)
                }
                //图片去水印
                10 -> {
                  // The flag is set before the dialog is shown so that an onResume during the
                  // conversion keeps the dialog up.
                  pendingLoading = true
                  showLoadingDialog()
                  // The output name carries the current millisecond time, e.g.
                  // tempCov_<millis>.png in the DCIM temp folder, so repeated conversions do not
                  // overwrite each other.
                  val tempPath = CommonUtil.getDCIMTemp() + File.separator +
                    "tempCov_" + System.currentTimeMillis().toString() + ".png"
                  // Both callbacks clear the flag and close the dialog before acting, so neither
                  // path leaves the dialog showing.
                  BitmapUtil.convertToPng(path, tempPath, object : SuccessListener<String> {
                    override fun onSuccess(data: String) {
                      pendingLoading = false
                      dismissLoadingDialog()
                      // Opens the image editor with the converted PNG path passed back by the
                      // listener, not the original picked path.
                      PicRemoveMarkActivity.launcher.start(requireContext(), data)
                    }

                    override fun onStart() {
                      pendingLoading = false
                      dismissLoadingDialog()
                      ToastUtils.showShort("图片格式有误")
                    }

                  })

                }


                else -> {
                  // Codes outside 1 to 10 start nothing; returning true only ends the listener.
                  return true
                }


              }
              return true
            }
          }).submit()
      }

    }
  }


  /**
   * Every feature button except the tutorial icon and the VIP button checks login first. The tutorial
   * icon switches pages only when the host is MainActivity, but the event is reported either way.
   */
  override fun onClick(v: View?) {
    // A null view or an unknown id falls through to the empty else branch.
    when (v?.id) {
      R.id.main_iv_video_remove_online -> {
        // Feature buttons other than link removal go on to requestStoragePermission with their
        // code, and the picked file comes back through onActivityResult.
        if (!ensureLoggedIn()) return
        startActivity(Intent(activity, WaterMarkOnlineActivity::class.java))
        StatsReporter.reportEventPair("main_function_click", "function_type","链接去水印")
      }
      R.id.main_iv_video_remove -> {
        if (!ensureLoggedIn()) return
        requestStoragePermission(1)
        StatsReporter.reportEventPair("main_function_click", "function_type","视频去水印")
      }

      R.id.main_iv_video_cut_time -> {
        if (!ensureLoggedIn()) return
        requestStoragePermission(3)
        StatsReporter.reportEventPair("main_function_click", "function_type","时间裁剪")
      }
      R.id.main_iv_video_mute -> {
        if (!ensureLoggedIn()) return
        requestStoragePermission(4)
        StatsReporter.reportEventPair("main_function_click", "function_type","视频消音")
      }
      R.id.main_iv_video_cut_size -> {
        if (!ensureLoggedIn()) return
        requestStoragePermission(2)
        StatsReporter.reportEventPair("main_function_click", "function_type","画面裁剪")
      }
      R.id.main_iv_video_md5 -> {
        if (!ensureLoggedIn()) return
        requestStoragePermission(5)
        StatsReporter.reportEventPair("main_function_click", "function_type","MD5转码")
      }
      R.id.main_iv_video_accelerate -> {
        if (!ensureLoggedIn()) return
        requestStoragePermission(6)
        StatsReporter.reportEventPair("main_function_click", "function_type","视频变速")
      }
      R.id.main_iv_video_reverse -> {
        if (!ensureLoggedIn()) return
        requestStoragePermission(7)
      }
      R.id.main_iv_video_mirror -> {
        if (!ensureLoggedIn()) return
        requestStoragePermission(8)
        StatsReporter.reportEventPair("main_function_click", "function_type","视频镜像")
      }
      R.id.main_iv_video_gif -> {
        if (!ensureLoggedIn()) return
        requestStoragePermission(9)
        StatsReporter.reportEventPair("main_function_click", "function_type","视频转GIF")
      }
      //跳转到全部界面
      R.id.iv_tutorial -> {
        // A local copy is taken so the smart cast to MainActivity holds for the call.
        val activity = activity
        if (activity is MainActivity) {
          activity.goToAllFunPage()
        }
        StatsReporter.reportEvent("tutorial")
      }
      R.id.home_iv_open_vip -> {
        VipActivity.start(requireContext())
      }
      R.id.main_iv_pic_remove -> {
        if (!ensureLoggedIn()) return
        requestStoragePermission(10)
        StatsReporter.reportEventPair("main_function_click", "function_type","图片去水印")
      }
      else -> {

      }
    }

  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    val rootView = inflater.inflate(R.layout.fragment_home, container, false)
    // bindViews sets every lateinit view; bindClickListeners, the sticky event registration below
    // and refreshBannerAd all read those fields, so this line must come first.
    bindViews(rootView)
    bindClickListeners()
    //注册eventbus
    EventBus.getDefault().register(this)
    refreshBannerAd()
    return rootView
  }

  override fun onDestroy() {
    //解注册eventbus
    EventBus.getDefault().unregister(this)
    // Disposing here stops the recommend callback from running after the fragment is gone; a null
    // value means the request never subscribed.
    recommendRequest?.dispose()
    super.onDestroy()
    // The presenter is told last, after EventBus and the network request are released.
    presenter.onDestroy()
  }

  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    presenter.onHiddenChanged(hidden)
  }

  override fun onResume() {
    super.onResume()
    // Brings the dialog back in line with pendingLoading, e.g. after returning from another screen
    // while a conversion was still running.
    if (pendingLoading) {
      showLoadingDialog()
    } else {
      dismissLoadingDialog()
    }
    // Called on every resume; it only builds an ad the first time, but it clears the layout again
    // whenever ads are switched off.
    refreshBannerAd()
    StatusbarColorUtils.setStatusBarDarkIcon(activity, true)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Once the flag is set, any push data stored before the view existed is handled now.
    viewCreated = true
    pushExtras?.let { handlePush(it) }
  }

  //点击banner跳转页面
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun route(data: BannerBean) {
    // Only act_type 3 (in-app route) and 5 (web link) lead anywhere; any other type, or a route_id
    // outside 15 to 20, does nothing.
    if (data.act_type == 3) {
      when (data.route_id) {
        //开通会员
        15 -> {
          VipActivity.start(requireContext())
        }
        //链接去水印
        16 -> {
          startActivity(Intent(activity, WaterMarkOnlineActivity::class.java))
          StatsReporter.reportEventPair("act_dialog_click", "type","链接去水印")
        }
        //手动去水印
        17 -> {
          requestStoragePermission(1)
          StatsReporter.reportEventPair("act_dialog_click", "type","手动去水印功能")
        }
        //图片去水印
        18 -> {
          requestStoragePermission(10)
          StatsReporter.reportEventPair("act_dialog_click", "type","图片去水印")
        }
        19 -> {
          //视频转gif
          requestStoragePermission(9)
          StatsReporter.reportEventPair("act_dialog_click", "type","视频转gif")
        }
        20 -> {
          //视频加速
          requestStoragePermission(6)
          StatsReporter.reportEventPair("act_dialog_click", "type","视频转加速")
        }
      }
    } else if (data.act_type == 5) {
      // An empty or null act_url skips opening the browser.
      if (!TextUtils.isEmpty(data.act_url)) {
        ShopAppUtil.openSystemWeb(requireContext(), data.act_url)
      }
    }
  }

  /**
   * Each time the fragment becomes visible it reports a home_visit event and sets the status bar
   * icons to false, while onResume sets them to true, so whichever runs last decides.
   */
  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    presenter.setUserVisibleHint(isVisibleToUser)
    if (isVisibleToUser) {
      activity?.let {
        StatusbarColorUtils.setStatusBarDarkIcon(it, false)
      }
     StatsReporter.reportEvent("home_visit")
    }
  }

  //推荐应用列表，已安装则打开，否则下载
  private fun setupRecommendGrid() {
    // appList is already assigned by the success callback, so the adapter and the click listener
    // below both see the loaded list.
    gvRecommend.adapter = RecommendAppAdapter(appList)
    gvRecommend.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
      val recommendApp = appList[position]
      // An installed app is opened directly; otherwise its file link is downloaded under its name.
      if (!launchIfInstalled(recommendApp.pkg_name)) {
        downloadApp(recommendApp.file_link, recommendApp.name)
      }
    }
  }

  private fun requestStoragePermission(requestCode: Int) {
    // RxPermissions emits a single boolean that is true only when both storage permissions are
    // granted.
    RxPermissions(this).request(
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.READ_EXTERNAL_STORAGE
    )
      .subscribe(Consumer<Boolean> {
        // Only a full grant opens the picker; the request code passes through unchanged so
        // onActivityResult can dispatch on it.
        if (it) {
          startPictureSelector(requestCode)
        } else {
          ToastUtils.showShort("没有存储权限，无法使用功能")
        }
      }, ErrorConsumer)
  }

  /**
   * Fills every lateinit view field, starts the recommend request and sets up the tutorial
   * carousel, so it must run before any other method uses these fields.
   */
  fun bindViews(contentView: View) {
    homeIvOpenVip = contentView.findViewById(R.id.home_iv_open_vip)
    ivVideoRemoveOnline = contentView.findViewById(R.id.main_iv_video_remove_online)
    ivVideoRemove = contentView.findViewById(R.id.main_iv_video_remove)
    ivVideoCutTime = contentView.findViewById(R.id.main_iv_video_cut_time)
    ivVideoCutSize = contentView.findViewById(R.id.main_iv_video_cut_size)
    ivVideoMute = contentView.findViewById(R.id.main_iv_video_mute)
    ivVideoMd5 = contentView.findViewById(R.id.main_iv_video_md5)
    ivVideoAccelerate = contentView.findViewById(R.id.main_iv_video_accelerate)
    ivVideoReverse = contentView.findViewById(R.id.main_iv_video_reverse)
    ivVideoMirror = contentView.findViewById(R.id.main_iv_video_mirror)
    ivVideoGif = contentView.findViewById(R.id.main_iv_video_gif)
    ivPicRemoveMark = contentView.findViewById(R.id.main_iv_pic_remove)
    ivTutorial = contentView.findViewById(R.id.iv_tutorial)
    statusBarView = contentView.findViewById(R.id.status_bar_view)
    banner = contentView.findViewById(R.id.main_iv_banner)
    bannerLayout = contentView.findViewById(R.id.watermark_layout_banner)
    val recommendLayout = contentView.findViewById<LinearLayout>(R.id.home_layout_recommend)
    gvRecommend = contentView.findViewById(R.id.home_gv_recommend)

    val views = arrayOf(
      statusBarView
    )
    // Hands the placeholder view to ImmersionBar so it stands in for the status bar area above the
    // content.
    ImmersionBar.setStatusBarView(this, *views)

    // In test mode the VIP button is hidden.
    if (ADSwitcher.isTest()) {
      homeIvOpenVip.visibility = View.GONE
    }
    // The recommend section is hidden on failure, on an empty list, and in audit mode. The grid is
    // set up only when data arrived. The answer works on the layout found here; onDestroy cancels
    // the request.
    ApiClient.createService(WatermarkApi::class.java)
      .getRecommendList(ApiClient.getInstance().getDefaultHeaders())
      .compose(Schedulers.getInstance().applySchedulers())
      .subscribe(object : ApiObserver<List<RecommendApp>>() {
        override fun onSubscribe(d: Disposable) {
          // Stored so onDestroy can cancel the request.
          recommendRequest = d
        }

        override fun success(data: List<RecommendApp>) {
          // Audit mode hides the section even when data arrives, yet the grid below is still set
          // up; e.g. a non-empty list in audit mode leaves a filled grid inside a hidden layout.
          recommendLayout.visibility = if (ADSwitcher.isAudit()) View.GONE else View.VISIBLE;
          appList = data
          if (appList.isNotEmpty()) {
            setupRecommendGrid()
          } else {
            recommendLayout.visibility = View.GONE;
          }
        }

        override fun failed(msg: String?) {
          recommendLayout.visibility = View.GONE;
        }
      })


    setupTutorialBanner()
  }

  /**
   * 下载推荐应用
   */
  private fun downloadApp(url: String, appName: String) {
    // Same all-or-nothing storage check as requestStoragePermission, but this subscribe has no
    // error consumer.
    RxPermissions(this)
      .request(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
      )
      .subscribe(Consumer<Boolean> { granted ->
        if (granted) {
          // The app name is passed twice as task parameters, as the second and third arguments.
          DownloadAppTask(requireContext(), false)
            .execute(url, appName, appName)
        } else {
          Toast.makeText(
            requireContext(),
            "没有存储权限，无法安装应用",
            Toast.LENGTH_SHORT
          ).show()
        }
      })
  }


  /**
   * 手机已安装该包名的应用程序时直接打开
   */
  private fun launchIfInstalled(packageName: String?): Boolean {
    // Returns the installed state, so a true result means the app was launched and the caller
    // skips the download.
    val isInstalled = PackageUtil.isInstalled(requireContext(), packageName)
    if (isInstalled) {
      PackageUtil.startAppByPackageName(requireContext(), packageName)
    }
    return isInstalled
  }

  fun handlePush(data: JPushExtras) {
    // Stored first so a call made before the view exists can be replayed from onViewCreated.
    pushExtras = data
    LogUtils.i("handPushMsg")
    // Without a view the data is only kept; with one it is routed and then cleared, whatever its
    // act_type.
    if (viewCreated) {
      if (data.act_type == 3) {
        when (data.route_id) {
          //开通会员
          15 -> {
            VipActivity.start(requireContext())
          }
          //链接去水印
          16 -> {
            startActivity(Intent(requireContext(), WaterMarkOnlineActivity::class.java))
            StatsReporter.reportEventPair("act_banner_click", "type","链接去水印")
          }
          //手动去水印
          17 -> {
            requestStoragePermission(1)
            StatsReporter.reportEventPair("act_banner_click", "type","手动去水印功能")
          }
          //图片去水印
          18 -> {
            requestStoragePermission(10)
            StatsReporter.reportEventPair("act_banner_click", "type","图片去水印")
          }
          19 -> {
            //视频转gif
            requestStoragePermission(9)
            StatsReporter.reportEventPair("act_banner_click", "type","视频转gif")
          }
          20 -> {
            //视频加速
            requestStoragePermission(6)
            StatsReporter.reportEventPair("act_banner_click", "type","视频转加速")
          }
        }
      }
      // Cleared only inside the viewCreated branch, so data kept for later survives until the view
      // is created.
      pushExtras = null
    }
  }

  //轮播图设置
  private fun setupTutorialBanner() {
    // The three slides carry only a drawable resource; their order sets the carousel positions 0
    // to 2.
    val bannerBean1 = BannerBean()
    bannerBean1.setImg_res(R.drawable.banner_tutorial_online)
    val bannerBean2 = BannerBean()
    bannerBean2.setImg_res(R.drawable.banner_tutorial_cut)
    val bannerBean3 = BannerBean()
    bannerBean3.setImg_res(R.drawable.banner_tutorial_gif)
    val list = mutableListOf(bannerBean1, bannerBean2, bannerBean3)
    tutorialSlides = list
    // The adapter keeps this list; initOrderBanner later replaces the carousel data with a new
    // combined list.
    bannerAdapter = ImageBannerAdapter(list, requireContext())
    // The lifecycle observer lets the banner follow the fragment's lifecycle for its auto-play.
    banner.addBannerLifecycleObserver(this)
      .setAdapter(bannerAdapter)
      .setIndicator(CircleIndicator(requireActivity()))
      .setOnBannerListener(object : OnBannerListener<BannerBean> {
        override fun OnBannerClick(data: BannerBean?, position: Int) {
          // slides from the init info carry their act_type; the tutorial slides keep -1
          if (data != null && data.act_type != -1) return route(data)
          // Tutorial slides open the tutorial list at a 1-based index, e.g. the GIF slide at
          // position 2 opens entry 3.
          TutorialListActivity.startWithBanner(
            requireActivity(),
            position + 1,
            true
          )
        }
      })
  }

  /**
   * Called by the presenter, not directly by this fragment.
   */
  override fun initImmersionBar() {
    ImmersionBar.with(this).init()
  }

  /**
   * Returning true is what lets the presenter apply the immersion bar.
   */
  override fun immersionBarEnabled(): Boolean {
    return true
  }

  /** 弹出加载进度框  */
  private fun showLoadingDialog() {
    // Repeated calls while a dialog is up do nothing, so no second dialog is stacked.
    if (dialogShowing) return
    dialogShowing = true
    loadingDialog = LoadingDialog()
    // Uses the fragment's fragmentManager to host the dialog.
    loadingDialog?.showLoading(false, fragmentManager)
  }

  /**
   * 关闭加载进度框
   * */
  private fun dismissLoadingDialog() {
    // A dismiss with no dialog showing is ignored.
    if (!dialogShowing) return
    // Allowing state loss lets the dismiss run even after the host has saved its state.
    loadingDialog?.dismissAllowingStateLoss()
    dialogShowing = false
  }

  /**
   * 刷新横幅广告
   */
  private fun refreshBannerAd() {
    // With ads turned off, any ad shown earlier is removed and nothing is loaded.
    if (!ADSwitcher.isShowAd()) {
      bannerLayout.removeAllViews()
      return
    }
    // Only the first call builds and loads the ad; later calls return at once, even after
    // onAdClose has emptied the layout.
    if (adBanner == null) {
      adBanner = BannerAd(activity)
      // Closing the ad empties the layout but keeps adBanner set, so no new ad is loaded on later
      // resumes.
      adBanner?.setCallback(object : BannerCallback {
        override fun onAdClose() {
          bannerLayout.removeAllViews()
        }
      })
      // Loads the ad into bannerLayout under a fixed slot id.
      adBanner?.loadBanner(bannerLayout, "BANNER_AD_SLOT_ID")
    }
  }

  /**
   * Codes other than 10 open the video gallery and code 10 the image gallery. requestCode is handed
   * to the selector last, and onActivityResult dispatches on the same numbers.
   */
  private fun startPictureSelector(requestCode: Int) {
    // requireContext-free: the selector is created from this fragment, so its result comes back to
    // this fragment's onActivityResult.
    val selector: PictureSelectionModel = PictureSelector.create(this)
      .openGallery(if (requestCode != 10) PictureConfig.TYPE_VIDEO else PictureConfig.TYPE_IMAGE)
    with(selector) {
      imageEngine(GlideImageLoader.getInstance())
      imageSpanCount(4)
      // Single selection together with isSingleDirectReturn returns as soon as one item is tapped.
      selectionMode(PictureConfig.SINGLE)
      withAspectRatio(1, 1)
      maxSelectNum(2)
      isPreviewImage(true)
      isZoomAnim(true)
      // Returns right after a tap instead of waiting for a confirm step.
      isSingleDirectReturn(true)
      isCamera(false)
      isPreviewVideo(requestCode != 10)
      isEnableCrop(false)
      isAndroidQTransform(true)
      videoMaxSecond(0)
      // The 5-second minimum here matches the 5000 ms check in onActivityResult.
      videoMinSecond(5)
      isPreviewVideo(requestCode != 10)
      // The request code given here is the one onActivityResult receives and dispatches on.
      forResult(requestCode)
    }
  }

  private fun startIconAnimation() {
    // Moves the icon up by 100 pixels and back, looping forever over 1700 ms each way with easing
    // at both ends.
    translateAnim = TranslateAnimation(0F, 0F, 0F, -100F).apply {
      repeatMode = Animation.REVERSE
      repeatCount = Animation.INFINITE
      interpolator = AccelerateDecelerateInterpolator()
      duration = 1700L
    }
    //教程图标缩放动画
    scaleAnim = ScaleAnimation(
      0.8F, 1.2F, 0.8F, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F
    ).apply {
      // Grows the icon from 0.8 to 1.2 times its size about its centre and back, looping every
      // 1100 ms each way.
      repeatCount = Animation.INFINITE
      repeatMode = Animation.REVERSE
      duration = 1100L
    }


    //加入动画集
    animSet = AnimationSet(false).apply {
      // With AnimationSet(false) each child keeps its own interpolator; the two different
      // durations mean the float and the pulse drift in and out of step.
      addAnimation(translateAnim)
      addAnimation(scaleAnim)
    }

    // Runs on the tutorial icon bound in bindViews; nothing here stops the animation.
    ivTutorial.startAnimation(animSet)
  }

  companion object {
    /**
     * Plain factory returning a new fragment with no arguments.
     */
    fun newInstance(): HomeFragment {
      return HomeFragment()
    }
  }

  /**
   * Error handler for requestStoragePermission's stream; it only prints the stack trace, so the
   * user sees nothing.
   */
  private object ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
      t.printStackTrace()
    }
  }
}
