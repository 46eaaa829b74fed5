/*
 * Base for screens that process a video and write a result file. It picks an output folder, reads
 * the source's display size and gates work behind a rewarded ad. runWithAd runs a job at once when
 * ads are off, on the first call in a one-day window, or for an enabled user session. Otherwise it
 * keeps the job and shows a VIP prompt, and the reward ad loaded in onCreate runs the job from
 * onAdShow. A progressShown flag keeps one progress dialog open at a time.
 */
package app.base2

import android.annotation.SuppressLint
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.session.UserSession
import app.dialog.LoadingDialog
import app.util.ActivityHooks
import app.ad.AdController
import app.ad.base.RewardCallback
import app.dialog2.HandleProgressDialog
import app.dialog2.VipDialog
import com.ft.watermark.R
import com.ft.watermark.utils.ADSwitcher
import com.ft.watermark.utils.CommonUtil
import com.ft.watermark.utils.FileUtil
import com.ft.watermark.utils.ToastUtils
import jonathanfinerty.once.Once
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 文件名 RecordActivity.kt
 */
@SuppressLint("Registered")
abstract class RecordActivity : AppCompatActivity() {

  var outputDir: String? = null
  lateinit var adHelper: AdController

  private var handler: Handler? = null
  private var messageDialog: HandleProgressDialog? = null
  private var adDialog: LoadingDialog? = null
  private var progressShown = false
  private var rewarded = false
  private var pendingJob: Runnable? = null
  private val onceKey = "handle_video"

  protected fun runWithAd(job: Runnable) {
    if (!ADSwitcher.isShowAd()) {
      job.run()
      return
    }
    // Once.beenDone is false when the key was not marked within the last day, so the first job in
    // each such window skips the ad. The mark is written only after the job returns.
    if (!Once.beenDone(TimeUnit.DAYS, 1L, onceKey)) {
      job.run()
      Once.markDone(onceKey)
      return;
    }
    if (UserSession.isEnabled()) {
      job.run()
      return
    }
    // The job is kept here and run later by the onAdShow callback registered in loadAd.
    pendingJob = job
    showAdPrompt()
  }

  protected fun setRewarded(rewarded: Boolean) {
    this.rewarded = rewarded
  }

  protected fun createOutputPath(suffix: String): String {
    // For example, outputDir "/out" and suffix ".mp4" give "/out/<current millis>.mp4", and a file
    // already at that path is deleted first.
    val outPath = outputDir + File.separator + System.currentTimeMillis() +
        suffix
    if (FileUtil.checkFileExist(outPath)) {
      FileUtil.deleteFile(outPath)
    }
    return outPath
  }

  private var videoWidth = 0
  private var videoHeight = 0

  protected fun setVideoHeight(videoHeight: Int) {
    this.videoHeight = videoHeight
  }

  protected fun readVideoSize(srcFile: String) {
    val retr = MediaMetadataRetriever()
    try {
      retr.setDataSource(srcFile)
      // 视频被旋转的角度：0/90/180/270
      val rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
      // With rotation 90 or 270 the stored frame is turned, so width and height are swapped: a
      // 1920x1080 stream tagged 90 is stored as width 1080, height 1920.
      if (rotation == "90" || rotation == "270") {
        videoHeight = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
        videoWidth = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
      } else {
        videoWidth = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
        videoHeight = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
      }
    } catch (e: java.lang.Exception) {

    } finally {
      // Any failure to open or parse the file leaves the previous size, 0 by default, in place;
      // the retriever is released in every case.
      retr.release()
    }
  }

  protected fun setVideoWidth(videoWidth: Int) {
    this.videoWidth = videoWidth;
  }

  protected fun showMessageDialog(msg: String) {
    // progressShown keeps a second progress dialog from opening; it is set even when not resumed, and
    // then no dialog shows until dismissAllDialogs resets it.
    if (progressShown) {
      return
    }
    progressShown = true
    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
      messageDialog = HandleProgressDialog(msg)
      messageDialog?.showDialog(false, supportFragmentManager)
    }
  }

  protected fun updateProgress(progress: Int) {
    // If no progress dialog was opened yet, one without a message is opened first. While the
    // activity is not resumed, the progress value is dropped.
    if (!progressShown) {
      showLoadingDialog();
    }
    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
      messageDialog?.setProgress(progress)
    }
  }

  protected fun showAdDialog() {
    // Each call builds a new loading dialog and replaces the reference, so dismissDialog closes
    // only the latest one.
    adDialog = LoadingDialog()
    adDialog?.showLoading(false, supportFragmentManager)
  }

  protected fun showLoadingDialog() {
    if (progressShown) {
      return
    }
    progressShown = true
    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
      messageDialog = HandleProgressDialog()
      messageDialog?.showDialog(false, supportFragmentManager)
    }
  }

  protected fun showAdPrompt() {
    val vipDialog = VipDialog(this)
    vipDialog.show()
    vipDialog.setListener(object : VipDialog.OnLaterListener {
      override fun onLater() {
        showAdDialog()
        // On success the loading dialog stays up and the pending job starts when the ad shows. On
        // failure a short toast asks the user to retry later, and both dialogs close.
        val success = adHelper.showRewardAd()
        if (!success) {
          ToastUtils.showShort("广告加载中，请稍候再试")
          vipDialog.dismiss()
          dismissDialog()
        }
      }
    })
  }

  protected fun dismissDialog() {
    try {
      adDialog?.dismissAllowingStateLoss()
    } catch (ignored: java.lang.Exception) {
    }
  }

  protected fun dismissAllDialogs() {
    try {
      messageDialog?.dismissAllowingStateLoss()
      adDialog?.dismissAllowingStateLoss()
      // The flag is cleared only when both dismiss calls return normally.
      progressShown = false
    } catch (ignored: Exception) {
    }
  }

  /** The source could not be opened: says so with the given message and closes the screen. */
  protected fun closeOnLoadFailure(messageId: Int) {
    ToastUtils.showShort(getString(messageId))
    dismissAllDialogs()
    finish()
  }

  protected fun isRewarded(): Boolean {
    return rewarded
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    ActivityHooks.onActivityCreated(this)
    // 保持屏幕常亮
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    // outputDir falls back to the camera path only if nothing set it earlier, and adHelper is
    // created before loadAd, which needs it.
    if (outputDir == null) {
      outputDir = CommonUtil.getCameraPath()
    }
    adHelper = AdController(this)
    handler = Handler()

    loadAd()
  }

  protected fun getVideoHeight(): Int {
    return videoHeight
  }

  protected fun getVideoWidth(): Int {
    return videoWidth
  }

  private fun loadAd() {
    if (!ADSwitcher.isShowAd()) {
      return
    }
    adHelper.loadRewardAd(false, object : RewardCallback {
      override fun onRewardVerify() {
        setRewarded(true)
      }

      override fun onAdShow() {
        pendingJob?.run()
      }

      override fun onAdClicked() {

      }

      override fun onAdClose() {

      }

      override fun onError(code: Int, message: String?) {
        ToastUtils.showShort(getString(R.string.load_error))
        // On load failure every dialog closes and progressShown resets, so a new progress dialog can
        // open.
        dismissAllDialogs()
      }

    })
  }

  override fun onDestroy() {
    ActivityHooks.onActivityDestroyed(this)
    super.onDestroy()
    adHelper.destroy()
  }
}
