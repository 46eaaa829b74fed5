/*
 * Lets the user parse a short-video share link into either one video URL or a list of picture
 * URLs, previews the result, and saves it into the camera folder. A parse can start from the parse
 * button, from a ParseUrlEvent on RxBus, or from a clipboard link offered in onResume. startParse
 * applies a five-second throttle and, when ads are on, allows one free parse before routing
 * through the VIP dialog and reward ad, whose onAdShow callback calls parseUrl. A result fills
 * either videoInfo or picUrls, and saveMedia reads these to choose between Glide preloads for
 * pictures, an FFmpeg command for m3u8 streams, or an okdownload task for other videos. A
 * successful save ends in copyToGallery, which moves the cached file on an IO thread and asks the
 * media scanner to index it; the saving flag, shared with the nested listeners, stops onResume
 * from interfering while a save is running.
 */
package com.ft.watermark.ui.removeonline

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ft.watermark.R
import com.ft.watermark.event.ParseUrlEvent
import com.ft.watermark.event.SaveVideoEvent
import com.ft.watermark.event.UpdateUrlEvent
import com.ft.watermark.handler.RxFFmpegHand
import com.ft.watermark.model.VideoInfo
import com.ft.watermark.objectbox.entity.VideoInfoEntity
import com.ft.watermark.utils.ADSwitcher
import com.ft.watermark.utils.CommonUtil
import com.ft.watermark.utils.FFmpegUtil
import com.ft.watermark.utils.FileUtil
import com.ft.watermark.utils.HttpUtils
import com.ft.watermark.utils.LogUtils
import com.ft.watermark.utils.SimpleDownloadListener
import com.ft.watermark.utils.TaskUtils
import com.ft.watermark.utils.ToastUtil
import com.ft.watermark.utils.ToastUtils
import com.ft.watermark.utils.UIUtils
import com.ft.watermark.utils.WaterMarkUtils
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.tbruyelle.rxpermissions2.RxPermissions
import com.viewpagerindicator.LinePageIndicator
import com.wangniu.videodownload.api.bean.VideoParseResp

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import app.util.StatsReporter
import app.ad.AdController
import app.ad.banner.BannerAd
import app.ad.base.BannerCallback
import app.ad.base.RewardCallback
import app.adapter.ViewPagerAdapter
import app.base2.BaseActivity
import app.callback.SuccessListener
import app.dialog2.VipDialog
import app.dialog3.UrlInputDialog
import app.objectbox.VideoInfoRepository
import app.rxbus.RxBus

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import jonathanfinerty.once.Once

import kotlin.jvm.internal.Ref

class WaterMarkOnlineActivity : BaseActivity() {
    /**
     * Created in parseUrl. onResume only dismisses it when decodeFailed is set, and only
     * parseUrl's callback sets that flag, so the dialog exists by then.
     */
    private lateinit var parseDialog: ProgressDialog
    /**
     * Set when the parse callback reports failure through onStart. The next onResume shows the
     * failure toast once, then clears the flag.
     */
    private var decodeFailed = false
    private var urlInputDialog: UrlInputDialog? = null
    // Once key that throttles parse requests
    private val onceKey = "REST_LOAD"
    private var shareText: TextView? = null
    private var copyButton: TextView? = null
    private var layoutInput: ViewGroup? = null
    private var layoutPreview: ViewGroup? = null
    private var layoutPhotoTips: ViewGroup? = null
    private var layoutVideoInfo: ViewGroup? = null
    private var videoInfo: VideoInfo? = null
    private var pendingTask: Runnable? = null
    private var layoutProgress: ViewGroup? = null
    private var layoutVideo: ViewGroup? = null
    private var urlInput: EditText? = null
    private var videoPlayer: JzvdStd? = null
    private var photoPager: ViewPager? = null
    /**
     * Holds the pictures from the last parse while it is non-null. saveMedia checks it before
     * videoInfo, so parseUrl clears it on every successful parse.
     */
    private var picUrls: MutableList<String>? = null
    private var eventDisposable: Disposable? = null
    /**
     * Holds the last URL given to startParse, even an empty one. The reward ad's onAdShow parses
     * it, and onResume compares clipboard links against it so the same link is not offered twice.
     */
    private var sharedUrl: String? = null
    private var parseButton: TextView? = null
    private val mainHandler = Handler()
    private var parsing = false
    private var bannerAd: BannerAd? = null
    private var rewardAd: AdController? = null
    private var ffmpegHand: RxFFmpegHand? = null
    private lateinit var saveDialog: ProgressDialog
    /**
     * True from the start of a save until its final callback. While it is set, onResume neither
     * dismisses the progress view nor offers a clipboard link.
     */
    private var saving = false

    /**
     * Only loads the reward ad, and only when ads are enabled. The parse tied to the VIP-dialog
     * path runs from onAdShow using sharedUrl, so it starts as soon as the ad appears, not after
     * the reward is verified. onError just clears the progress and asks the user to retry.
     */
    private fun showRewardAd() {
        if (!ADSwitcher.isShowAd()) {
            return
        }
        rewardAd = AdController(this@WaterMarkOnlineActivity)
        rewardAd?.loadRewardAd(false, object : RewardCallback {
            override fun onRewardVerify() {
                parsing = true
            }

            override fun onAdShow() {
                dismissProgress()
                val url = sharedUrl
                if (url != null) {
                    parseUrl(url)
                }
            }

            override fun onAdClicked() {}
            override fun onAdClose() {}
            override fun onError(code: Int, message: String) {
                dismissProgress()
                ToastUtil.show(this@WaterMarkOnlineActivity, "请稍候再试")
            }
        })
    }

    /**
     * Loads a banner into the banner frame when ads are enabled. Closing the banner removes every
     * child of that frame.
     */
    private fun showBannerAd() {
        if (!ADSwitcher.isShowAd()) {
            return
        }
        bannerAd = BannerAd(this)
        bannerAd?.setCallback(object : BannerCallback {
            override fun onAdClose() {
                val layoutBanner = findViewById<FrameLayout>(R.id.watermark_layout_banner)
                layoutBanner.removeAllViews()
            }
        })
        bannerAd?.loadBanner(findViewById<FrameLayout>(R.id.watermark_layout_banner), "YOUR_BANNER_AD_ID")
    }

    override fun onBackPressed() {
        // When the video player handles the back press itself, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.watermark_activity_online)
        setTransparentStatusBar()
        StatsReporter.reportEvent("remove_mark_online")

        // Push the title bar below the status bar
        val layoutTitleBar = findViewById<RelativeLayout>(R.id.watermark_online_layout_title)
        // The status bar is made transparent just above, so the title bar is pushed down by the
        // bar's height.
        val titleParams = layoutTitleBar.layoutParams as ConstraintLayout.LayoutParams
        titleParams.topMargin = UIUtils.getStatusBarHeight(this).toInt()
        val layoutTitle = findViewById<RelativeLayout>(R.id.watermark_online_layout_title)
        layoutTitle.requestLayout()
        // Loading the reward ad at creation gives it time to become ready before waitForAd checks
        // isReady.
        showRewardAd()
        urlInput = find<EditText>(R.id.online_video_address)
        parseButton = find<TextView>(R.id.online_video_parse)
        videoPlayer = find<JzvdStd>(R.id.watermark_video_player)
        layoutPreview = find<ViewGroup>(R.id.watermark_layout_preview)
        layoutVideo = find<ViewGroup>(R.id.watermark_layout_video)
        layoutInput = find<ViewGroup>(R.id.watermark_online_layout_et)
        layoutPhotoTips = find<ViewGroup>(R.id.watermark_layout_photo_tips)
        layoutProgress = find<ViewGroup>(R.id.watermark_layout_progress)
        shareText = find<TextView>(R.id.online_video_share_url)
        copyButton = find<TextView>(R.id.online_video_copy)
        layoutVideoInfo = find<ViewGroup>(R.id.watermark_video_info)
        photoPager = find<ViewPager>(R.id.watermark_photo_pager)
        // The share text and copy button stay hidden until showPhotos or showVideo reveals them.
        shareText?.visibility = View.GONE
        copyButton?.visibility = View.GONE
        parseButton?.setOnClickListener {
            hideKeyboard()
            StatsReporter.reportEvent("link_parse_do_parse_click")
            val url = HttpUtils.getCompleteUrl(urlInput!!.text.toString())
            // Once.beenDone is true when the key was marked within the last five seconds. Taps at
            // 0 s and 3 s reject the second one, while a tap at 6 s parses. The RxBus path uses
            // the same key, so both sources share one window.
            if (Once.beenDone(TimeUnit.SECONDS, 5L, onceKey)) {
                ToastUtils.showShort("操作太快，请稍候再试")
            } else {
                Once.markDone(onceKey)
                startParse(url)
            }
            StatsReporter.reportEvent("remove_online_get_video")
        }
        find<ImageView>(R.id.watermark_online_layout_iv_back)?.let {
            it.setOnClickListener {
                StatsReporter.reportEvent("remove_online_page_back")
                finish()
            }
        }
        copyButton?.setOnClickListener {
            StatsReporter.reportEvent("video_paste")
            // Copying needs a parsed video. Before any video result, the tap does nothing beyond
            // the stats event.
            if (videoInfo == null) {
                return@setOnClickListener
            }
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Label", videoInfo?.url)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, R.string.copy_video_address_ok, Toast.LENGTH_LONG).show()
        }
        find<TextView>(R.id.watermark_video_save)?.setOnClickListener {
            StatsReporter.reportEvent("remove_online_save_result")
            // RxPermissions combines both requests into one Boolean that is true only when every
            // permission is granted. A refusal reports a failed save and shows a toast.
            eventDisposable = RxPermissions(this)
                .request(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"
                )
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(granted: Boolean) {
                        if (granted) {
                            saveMedia()
                        } else {
                            StatsReporter.reportEvent("video_save_failed")
                            Toast.makeText(
                                this@WaterMarkOnlineActivity,
                                "没有存储权限，无法下载视频",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }, ErrorPrintConsumer)
        }
        // Links posted by other screens as ParseUrlEvent are handled on the main thread with the
        // same throttle as the button. The subscription is handed to addDisposable.
        val sub =
            RxBus.getDefault().toObservable(ParseUrlEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ParseUrlEvent> {
                    override fun accept(t: ParseUrlEvent?) {
                        if (t != null) {
                            if (Once.beenDone(TimeUnit.SECONDS, 5L, onceKey)) {
                                ToastUtils.showShort("操作太快，请稍候再试")
                            } else {
                                Once.markDone(onceKey)
                                startParse(t.url)
                            }
                        }
                    }
                })
        addDisposable(sub)
        showBannerAd()
    }

    override fun onDestroy() {
        // Removes any pending runnable from mainHandler before the activity goes away, then
        // destroys the banner if one was created.
        cancelDelayedTask()
        super.onDestroy()
        if (bannerAd != null) {
            bannerAd!!.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops and releases every player, so playback does not continue while the screen is
        // hidden.
        Jzvd.releaseAllVideos()
    }

    override fun onResume() {
        super.onResume()
        // Clears progress left over from waitForAd, for example after returning from the ad. A
        // running save keeps its progress visible.
        if (!saving) {
            dismissProgress()
        }
        // A failed parse is reported here, and the early return skips the clipboard offer on this
        // resume.
        if (decodeFailed) {
            LogUtils.i("onResume decodeFailed")
            parseDialog.dismiss()
            Toast.makeText(this, "解析失败", Toast.LENGTH_SHORT).show()
            decodeFailed = false
            return
        }
        // The clipboard is read one second after resume on the main thread, and only when no save
        // is running.
        if (!saving) {
            // Offer a short video link found on the clipboard
            AndroidSchedulers.mainThread().scheduleDirect(Runnable {
                val clipboardStr = readClipboard()
                if (clipboardStr != null) {
                    if (WaterMarkUtils.isShortVideoUrl(clipboardStr)) {
                        urlInput?.setText(clipboardStr)
                        val url = HttpUtils.getCompleteUrl(clipboardStr)
                        // The dialog appears only when nothing was parsed yet or when sharedUrl
                        // does not start with the normalized clipboard URL. A sharedUrl equal to
                        // that URL plus extra query text therefore gets no prompt.
                        if (TextUtils.isEmpty(sharedUrl) || !sharedUrl!!.startsWith(url)) {
                            // One UrlInputDialog instance is reused across resumes.
                            if (urlInputDialog == null) {
                                urlInputDialog = UrlInputDialog()
                            }
                            val fragment = urlInputDialog
                            // If the dialog is already attached, it is sent the new URL over RxBus
                            // instead of being added a second time.
                            if (fragment != null && fragment.isAdded) {
                                RxBus.getDefault().post(UpdateUrlEvent(url))
                            } else {
                                val bundle = Bundle().apply {
                                    putString("EXTRA_URL", url)
                                }
                                urlInputDialog?.arguments = bundle
                                // showNow throws when the fragment manager has already saved its
                                // state. Any throw is swallowed, and the prompt is simply skipped.
                                try {
                                    urlInputDialog?.showNow(
                                        supportFragmentManager,
                                        UrlInputDialog::class.java.simpleName
                                    )
                                } catch (ignored: Throwable) {
                                }
                            }
                        }
                    }
                }
            }, 1000L, TimeUnit.MILLISECONDS)
        }
    }

    private fun cancelDelayedTask() {
        pendingTask?.let {
            mainHandler.removeCallbacks(it)
        }
    }

    /**
     * Pictures take precedence over video. Each picture is preloaded to a file by Glide, and a
     * shared Ref.IntRef counts finished callbacks, whether they succeed or fail. With 3 URLs, the
     * third callback brings the count to 3 >= 3, which clears saving and the progress view.
     */
    private fun saveMedia() {
        picUrls?.let {
            val max = it.size
            val index = Ref.IntRef()
            index.element = 0
            showProgress()
            saving = true
            for (url in it) {
                Glide.with(this).asFile().load(url).listener(
                    ImageSaveListener(
                        index,
                        max,
                        this
                    )
                ).preload()
            }
            // Returning here keeps an earlier videoInfo from also being saved.
            return
        }
        // Without a parsed video there is nothing to save, and saving stays false.
        val info = videoInfo ?: return
        StatsReporter.reportEvent("link_parse_save_video_click")
        saving = true
        // Any URL that contains ".m3u8" goes through FFmpeg. Both branches name the cache file by
        // the MD5 of the URL, so the same URL always maps to the same cache path.
        if (info.url.contains(".m3u8")) {
            val videoName = PathUtils.getExternalAppCachePath() + File.separator + EncryptUtils.encryptMD5ToString(info.url) + ".mp4"
            downloadM3u8(info.url, videoName)
        } else {
            val videoName = PathUtils.getExternalAppCachePath() + File.separator + EncryptUtils.encryptMD5ToString(info.url) + ".mp4"
            saveDialog = ProgressDialog(this).apply {
                setProgressStyle(ProgressDialog.STYLE_SPINNER)
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setMessage("下载中")
                show()
            }
            // A single connection with preallocated length, with callbacks posted to the UI thread
            // at most every 80 ms. The listener updates saveDialog from those callbacks.
            val builder = DownloadTask.Builder(info.url, File(videoName))
            builder.setAutoCallbackToUIThread(true)
            builder.setMinIntervalMillisCallbackProcess(80)
            builder.setConnectionCount(1)
            builder.setPreAllocateLength(true)
            val downloadTask: DownloadTask = builder.build()
            downloadTask.enqueue(VideoDownloadListener(info, videoName, this))
        }
    }

    /**
     * Shows progress and leaves it visible until a reward ad callback or onResume dismisses it. If
     * a reward ad exists but is not ready, the user is told to retry and the progress is cleared
     * at once.
     */
    private fun waitForAd() {
        showProgress()
        val ad = rewardAd
        if (ad != null && !ad.isReady()) {
            ToastUtils.showShort("广告加载中，请稍候再试")
            dismissProgress()
        }
    }

    private fun showVipDialog() {
        // Choosing "later" in the dialog leads to waitForAd; the dialog is shown before its
        // listener is attached.
        val dialog = VipDialog(this)
        dialog.show()
        dialog.setListener(object : VipDialog.OnLaterListener {
            override fun onLater() {
                waitForAd()
                dialog.dismiss()
            }
        })
    }

    /**
     * Returns the text of the first clip item. It returns null when the service, the clip, the
     * item or its text is missing.
     */
    private fun readClipboard(): String? {
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        return clipboardManager?.run {
            primaryClip?.run {
                getItemAt(0)?.run {
                    text?.toString()
                }
            }
        }
    }

    private fun hideKeyboard() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView returns null before the window's decor exists, and in that case the
        // keyboard is left alone.
        val decorView = window.peekDecorView()
        if (decorView != null) {
            inputManager.hideSoftInputFromWindow(decorView.windowToken, 0)
        }
    }

    /**
     * Passes a MIME type picked from the suffix: ".jpg" paths are scanned as images, and every
     * other path as video/mp4.
     */
    private fun scanMedia(path: String) {
        MediaScannerConnection.scanFile(
            this, arrayOf(path), arrayOf(
                if (path.endsWith(".jpg")) {
                    "image/jpg"
                } else {
                    "video/mp4"
                }
            ), EmptyScanListener
        )
    }

    /**
     * An empty URL only shows a toast and opens no dialog. Otherwise a non-cancelable spinner
     * covers the screen until the callback answers.
     */
    private fun parseUrl(url: String) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "未找到分享链接", Toast.LENGTH_SHORT).show()
            return
        }
        parseDialog = ProgressDialog(this).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage("解析中")
            show()
        }
        WaterMarkUtils.getVideoInfoNew(url, object : SuccessListener<VideoParseResp.VideoInfo> {
            override fun onSuccess(video: VideoParseResp.VideoInfo?) {
                parseDialog.dismiss()
                parsing = false
                // A non-null result first drops any earlier pictures, so saveMedia cannot save
                // stale ones. A non-empty voideurl means a video; otherwise the pictures are
                // shown.
                if (video != null) {
                    TaskUtils.finishTask()
                    picUrls?.let {
                        it.clear()
                        picUrls = null
                    }
                    if (!TextUtils.isEmpty(video.voideurl)) {
                        showVideo(video)
                    } else {
                        showPhotos(video.pics)
                    }
                    StatsReporter.reportEvent("video_online_parse_success");
                } else {
                    StatsReporter.reportEvent("video_online_parse_failed");
                    Toast.makeText(this@WaterMarkOnlineActivity, "解析失败", Toast.LENGTH_SHORT).show()
                }
            }

            // This callback is handled as a failed parse. decodeFailed also makes the next
            // onResume dismiss the dialog and report the failure again.
            override fun onStart() {
                parsing = false
                decodeFailed = true
                parseDialog.dismiss()
                Toast.makeText(this@WaterMarkOnlineActivity, "解析失败", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The order is: empty check, then a direct parse when ads are off. After that, a parse is free
     * only if "parse_video" has not been marked within 99999 days; otherwise the VIP dialog
     * decides.
     */
    private fun startParse(url: String) {
        sharedUrl = url
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "未找到分享链接", Toast.LENGTH_SHORT).show()
        } else {
            if (!ADSwitcher.isShowAd()) {
                LogUtils.i("ad off")
                parseUrl(url)
                return
            }
            // The first parse is free, later ones go through the prompt
            if (!Once.beenDone(TimeUnit.DAYS, 99999, "parse_video")) {
                parseUrl(url)
                Once.markDone("parse_video")
                return
            }
            showVipDialog()
        }
    }

    /**
     * An empty list counts as a failed parse. Otherwise the save button is relabeled, and every
     * URL gets a center-cropped ImageView that Glide fills.
     */
    private fun showPhotos(urls: MutableList<String>) {
        if (urls.isEmpty()) {
            Toast.makeText(this, "解析失败", Toast.LENGTH_SHORT).show()
            return
        }
        find<TextView>(R.id.watermark_video_save)?.let {
            it.text = "保存图集"
        }
        picUrls = urls
        shareText?.visibility = View.VISIBLE
        copyButton?.visibility = View.VISIBLE
        layoutPreview?.visibility = View.VISIBLE
        layoutVideo?.visibility = View.GONE
        layoutInput?.visibility = View.VISIBLE
        layoutPhotoTips?.visibility = View.GONE
        layoutProgress?.visibility = View.GONE
        layoutVideoInfo?.visibility = View.GONE
        copyButton?.visibility = View.GONE
        val images = ArrayList<ImageView>(urls.size)
        // Uses match_parent in both directions. One params object is shared by every page.
        val layoutParams = ViewGroup.LayoutParams(-1, -1)
        for (item in urls) {
            val imageView = ImageView(this)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.layoutParams = layoutParams
            Glide.with(imageView).load(item).into(imageView)
            images.add(imageView)
        }
        // The pager adapter and the line indicator are bound together. The indicator view must
        // exist in the layout, because its lookup is asserted non-null.
        photoPager?.let {
            it.adapter = ViewPagerAdapter(images)
            find<LinePageIndicator>(R.id.watermark_photo_indicator)!!.setViewPager(it)
        }
    }

    /**
     * Records the title and URL for saveMedia and the copy button. It then hides the input,
     * reveals the player and starts playback right away.
     */
    private fun showVideo(source: VideoParseResp.VideoInfo) {
        videoInfo = VideoInfo(source.voidename, source.voideurl)
        shareText?.visibility = View.VISIBLE
        copyButton?.visibility = View.VISIBLE
        layoutPreview?.visibility = View.VISIBLE
        layoutVideo?.visibility = View.VISIBLE
        layoutInput?.visibility = View.GONE
        layoutVideoInfo?.visibility = View.VISIBLE
        layoutPhotoTips?.visibility = View.GONE
        layoutProgress?.visibility = View.GONE
        copyButton?.visibility = View.VISIBLE
        videoPlayer?.setUp(source.voideurl, source.voidename)
        videoPlayer?.startVideo()
        find<TextView>(R.id.watermark_video_save)?.let {
            it.text = "保存视频"
        }
    }

    /**
     * Runs the FFmpeg command built by FFmpegUtil.downloadM3U8, which writes into dstPath.
     * saveDialog is only created in onBegin, and progress updates both the bar and the message.
     */
    private fun downloadM3u8(srcPath: String, dstPath: String) {
        ffmpegHand = RxFFmpegHand(object : RxFFmpegHand.OnStatusChangedListener {
            override fun onContinue() {

            }

            override fun onBegin() {
                saveDialog = ProgressDialog(this@WaterMarkOnlineActivity).apply {
                    setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    setMessage("下载中")
                    show()
                }
            }

            override fun onProgress(progress: Int, progressTime: Int) {
                saveDialog.progress = progress
                saveDialog.setMessage("下载：" + progress + "%")
            }

            // The finished file goes to the camera folder under the MD5 of the source URL. saving
            // is cleared and the dialog closed before the background move completes.
            override fun onComplete() {
                val fileName = EncryptUtils.encryptMD5ToString(srcPath) + ".mp4"
                val videoName = CommonUtil.getCameraPath() + File.separator + fileName
                copyToGallery(dstPath, videoName, false)
                saving = false
                saveDialog.cancel()
                ToastUtils.showShort("已保存")
            }

            // A failure clears saving and closes the dialog without touching the cached file.
            override fun onError(message: String?) {
                saving = false
                saveDialog.cancel()
                ToastUtils.showShort("解析失败")
            }
        })
        ffmpegHand?.executeFFmpegCmd(FFmpegUtil.downloadM3U8(srcPath, dstPath));
    }

    // Moves the file off the main thread; images keep the progress shown by the caller
    private fun copyToGallery(srcPath: String, dstPath: String, isImg: Boolean) {
        // The move runs on an IO thread, and the result is handled on the main thread. Success
        // triggers three media-index notifications for dstPath, and a failure only closes the
        // video dialog without a message.
        Flowable.create(MoveFileSubscriber(srcPath, dstPath), BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<String> {
                override fun accept(t: String) {
                    FileUtils.notifySystemToScan(dstPath)
                    FileUtil.notifyMediaFresh(dstPath)
                    scanMedia(dstPath)
                    ToastUtils.showShort("已保存")
                    if (!isImg) {
                        saveDialog.dismiss()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    if (!isImg) {
                        saveDialog.dismiss()
                    }
                }
            })
    }

    /**
     * Tracks totalBytes from the task's breakpoint info, so it can turn the task's offset into a
     * percentage for the activity's saveDialog.
     */
    class VideoDownloadListener(
        private val info: VideoInfo,
        private val path: String,
        private val activity: WaterMarkOnlineActivity
    ): SimpleDownloadListener() {
        private var totalBytes = 0L
        private var downloadedBytes: Long = 0L
        override fun connectEnd(
            task: DownloadTask,
            blockIndex: Int,
            code: Int,
            responseHeaderFields: MutableMap<String, MutableList<String>>
        ) {
            super.connectEnd(task, blockIndex, code, responseHeaderFields)
            LogUtils.i("download task status = connectEnd " + "-code=" + code)
        }

        override fun connectStart(
            task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>
        ) {
            super.connectStart(task, blockIndex, requestHeaderFields)
            LogUtils.i("download task status = connectStart")
        }

        override fun connectTrialEnd(
            task: DownloadTask, responseCode: Int,
            responseHeaderFields: MutableMap<String, MutableList<String>>
        ) {
            super.connectTrialEnd(task, responseCode, responseHeaderFields)
            LogUtils.i("download task status = connectTrialEnd -code=" + responseCode)
        }

        override fun downloadFromBeginning(
            task: DownloadTask,
            info: BreakpointInfo,
            cause: ResumeFailedCause
        ) {
            super.downloadFromBeginning(task, info, cause)
            LogUtils.i("download task status = downloadFromBeginning")
        }

        override fun downloadFromBreakpoint(
            task: DownloadTask,
            info: BreakpointInfo
        ) {
            // This override does not call super. A missing or non-positive total length marks the
            // save as failed, but the dialog stays open.
            task.info?.let {
                totalBytes = it.totalLength
            }
            if (totalBytes <= 0) {
                activity.saving = false
                StatsReporter.reportEvent("video_save_failed");
                ToastUtils.showShort(activity.getString(R.string.short_video_download_failed))
            }
        }

        override fun fetchEnd(
            task: DownloadTask,
            blockIndex: Int,
            contentLength: Long
        ) {
            super.fetchEnd(task, blockIndex, contentLength)
            LogUtils.i("download task status = fetchEnd")
        }

        override fun fetchProgress(
            task: DownloadTask,
            blockIndex: Int,
            increaseBytes: Long
        ) {
            // Uses the task's total offset, not increaseBytes. With totalBytes 2,000,000 and an
            // offset of 500,000, progress is 500,000 * 100 / 2,000,000 = 25.
            downloadedBytes = task.info!!.totalOffset
            LogUtils.i("download task status progress = " + downloadedBytes)
            // With no known total, every progress callback closes the dialog and reports a failed
            // download.
            if (totalBytes > 0 && downloadedBytes >= 0L) {
                val progress = downloadedBytes * 100 / totalBytes
                activity.saveDialog.progress = progress.toInt()
                activity.saveDialog.setMessage("下载：" + progress + "%")
            }  else {
                activity.saveDialog.dismiss()
                StatsReporter.reportEvent("video_save_failed");
                ToastUtils.showShort(activity.getString(R.string.short_video_download_failed))
                activity.saving = false
            }
        }

        override fun fetchStart(
            task: DownloadTask,
            blockIndex: Int,
            contentLength: Long
        ) {
            // Applies the same length check as downloadFromBreakpoint, on a fresh start.
            task.info?.let {
                totalBytes = it.totalLength
            }
            if (totalBytes <= 0) {
                activity.saving = false
                StatsReporter.reportEvent("video_save_failed");
                ToastUtils.showShort(activity.getString(R.string.short_video_download_failed))
            }
        }

        /**
         * On completion, the cached file is moved into the camera folder under the MD5 of the URL.
         * A VideoInfoEntity with id 0 is stored, and a SaveVideoEvent is posted.
         */
        override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
            if (cause == EndCause.COMPLETED) {
                activity.cancelDelayedTask()
                var name = EncryptUtils.encryptMD5ToString(info.url)
                val fileName = name + ".mp4"
                val videoName = CommonUtil.getCameraPath() + File.separator + fileName
                activity.copyToGallery(this.path, videoName, false)
                // Fall back to the URL hash when the title is blank
                if (!TextUtils.isEmpty(info.title.trim())) {
                    name = info.title
                }
                val entity = VideoInfoEntity(
                    0L,
                    videoName,
                    totalBytes,
                    info.source,
                    System.currentTimeMillis(),
                    name,
                    info.url
                )
                VideoInfoRepository.put(entity)
                RxBus.getDefault().post(SaveVideoEvent())
            } else {
                // Tag 123 holds the number of attempts made so far
                val retryCount = ((task.getTag(123) ?: 0) as Int) + 1
                if (retryCount < 3) {
                    LogUtils.i("download task status retry= $retryCount, cause= $cause")
                    task.addTag(123, retryCount)
                    task.enqueue(this)
                } else {
                    activity.saveDialog.dismiss()
                    activity.cancelDelayedTask()
                    ToastUtils.showShort(activity.getString(R.string.short_video_download_failed))
                }
            }
            // This runs after every taskEnd, even when a retry has just been queued.
            activity.saving = false
        }
    }

    /**
     * One instance is created per picture. All instances share the index counter and the total, so
     * the last callback of the batch, in any order, ends the save.
     */
    class ImageSaveListener(
        private val index: Ref.IntRef,
        private val max: Int,
        private val activity: WaterMarkOnlineActivity
    ) : RequestListener<File> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<File>,
            isFirstResource: Boolean
        ): Boolean {
            ToastUtils.showShort("下载图片失败,e = " + e?.localizedMessage)
            // A failed picture still counts toward the batch, so the progress clears even when
            // some downloads fail. Returning false leaves Glide's usual failure handling in place.
            index.element++
            if (index.element >= max) {
                activity.saving = false
                activity.dismissProgress()
            }
            return false
        }

        override fun onResourceReady(
            resource: File,
            model: Any,
            target: Target<File>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            if (resource != null) {
                // The file is named after the current time in milliseconds and the picture's place
                // among the batch's callbacks, not after the picture URL.
                val videoName = CommonUtil.getCameraPath() + File.separator + System.currentTimeMillis() + "_" + index.element + ".jpg"
                // Creates the camera folder with a single mkdir when it is missing; parent folders
                // are not created.
                if (!FileUtil.checkFileExist(CommonUtil.getCameraPath())) {
                    File(CommonUtil.getCameraPath()).mkdir()
                }
                // isImg is true, so the move leaves saveDialog alone; picture saves use
                // showProgress instead.
                activity.copyToGallery(resource.path, videoName, true)
            }
            // The counter is read for the file name above before it is advanced here.
            index.element++
            if (index.element >= max) {
                activity.saving = false
                activity.dismissProgress()
            }
            return false
        }
    }

    object EmptyScanListener : MediaScannerConnection.OnScanCompletedListener {
        /**
         * Scan results are ignored.
         */
        override fun onScanCompleted(path: String?, uri: Uri?) {}
    }

    /**
     * Copies src to dst, then deletes src, which turns the copy into a move. It emits one item and
     * never calls onComplete. An exception thrown during the copy reaches the subscriber's error
     * consumer through Flowable.create.
     */
    class MoveFileSubscriber(
        private val src: String,
        private val dst: String
    ) : FlowableOnSubscribe<String> {
        override fun subscribe(emitter: FlowableEmitter<String>) {
            FileUtils.copy(src, dst)
            File(src).delete()
            emitter.onNext("成功")
        }
    }

    object ErrorPrintConsumer : Consumer<Throwable> {
        /**
         * Used as the error handler for the permission stream; it only prints the stack trace.
         */
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Looks the id up in viewCache first, and calls findViewById only on a miss. The cast is
     * unchecked. A missing view is cached as null, so it is looked up again on every call.
     */
    fun <T : View> find(id: Int): T? {
        var view = viewCache[id] as T?
        if (view == null) {
            view = this.findViewById<T>(id)
            viewCache[id] = view
        }
        return view
    }

    /**
     * Filled lazily by find and keyed by view id. It lives as long as the activity.
     */
    private var viewCache = HashMap<Int, View?>()
}
