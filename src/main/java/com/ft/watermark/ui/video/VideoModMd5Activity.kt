/*
 * A video screen takes a path from the launch intent, hashes that file on the IO dispatcher and
 * shows the hash, then shows a blurred frame as the background and plays the video at its own
 * aspect ratio. Tapping start goes through runWithAd to mergeFile, which writes a new file from
 * the source on the IO dispatcher and returns to the main thread with a success flag. The outcome
 * is kept in mHandler's handleComplete and error flags, so either onComplete or a later onResume
 * can open EditFinishActivity with both hashes. srcFile, sourceMd5 and targetFile are lateinit and
 * are only set by onCreate and mergeFile.
 */
package com.ft.watermark.ui.video

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ft.watermark.R
import com.ft.watermark.handler.RxFFmpegHand
import com.ft.watermark.utils.BitmapUtil
import com.ft.watermark.utils.FileUtil
import com.ft.watermark.utils.LogUtils
import com.ft.watermark.utils.MD5Util
import com.ft.watermark.utils.StatusBarUtils
import com.ft.watermark.utils.ToastUtils
import com.ft.watermark.utils.UIUtils
import com.ft.watermark.widget.MyVideo
import app.util.StatsReporter
import app.core.AppEnv
import app.base2.RecordActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import kotlin.random.Random

/**
 * Also acts as the listener for the RxFFmpegHand made in onCreate, so the same progress, error and
 * completion callbacks are used by that handler and by mergeFile.
 */
class VideoModMd5Activity : RecordActivity(), RxFFmpegHand.OnStatusChangedListener {
    private lateinit var videoView: MyVideo
    private lateinit var mHandler: RxFFmpegHand
    private lateinit var ivBg: ImageView

    private lateinit var srcFile: String
    private lateinit var sourceMd5: String
    private lateinit var targetFile: String

    // Seeded generator used for the merge parameter
    val randomGen = Random(10)

    companion object {
        // Puts the path and duration into the extras; onCreate reads only SRC_PATH back.
        fun start(context: Context, srcPath: String, duration: Long) {
            val intent = Intent(context, VideoModMd5Activity::class.java)
            intent.putExtra("SRC_PATH", srcPath)
            intent.putExtra("DURATION", duration)
            context.startActivity(intent)
        }
    }

    override fun onBegin() {
        showMessageDialog("深度处理中")
    }

    /**
     * Leaves the screen only while the activity is resumed; in any other state nothing happens
     * here, and onResume handles the result through mHandler.handleComplete.
     */
    override fun onComplete() {
        StatsReporter.reportEventPair("handle_success", "name", "修改视频MD5")
        LogUtils.i("LifecycleState = ${lifecycle.currentState}")
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            setRewarded(false)
            dismissAllDialogs()
            // The output is hashed again on the main thread so the finish screen gets the new hash
            // next to the original one.
            val fileMD5 = MD5Util.getFileMD5(File(targetFile))
            EditFinishActivity.launchWithMd5(
                this,
                targetFile,
                fileMD5,
                sourceMd5
            )
        }
    }

    override fun onContinue() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTransparentStatusBar(this)
        setContentView(R.layout.activity_video_mod_md5)
        StatsReporter.reportEvent("video_mod_md5")

        // The status bar is transparent, so the title bar is pushed down by the status bar height
        // to stay clear of it.
        val statusHeight = UIUtils.getStatusBarHeight(this)
        val titleParams = findViewById<RelativeLayout>(R.id.mod_md5_layout_title).layoutParams as ConstraintLayout.LayoutParams
        titleParams.topMargin = statusHeight.toInt()
        findViewById<RelativeLayout>(R.id.mod_md5_layout_title).requestLayout()

        mHandler = RxFFmpegHand(this)
        ivBg = findViewById(R.id.mod_md5_iv_bg)
        videoView = findViewById(R.id.mod_md5_video_view)

        val intentPath = intent.getStringExtra("SRC_PATH")
        // With no SRC_PATH, no hash or preview is loaded and srcFile stays unset.
        if (intentPath != null) {
            srcFile = intentPath
            // A large file takes long to hash, so it is read on the IO dispatcher.
            GlobalScope.launch(Dispatchers.IO) {
                sourceMd5 = MD5Util.getFileMD5(File(srcFile))
                GlobalScope.launch(Dispatchers.Main) {
                    findViewById<TextView>(R.id.mod_md5_tv_src).text = sourceMd5
                }
            }
            loadPreview()
        }
        // Unchecking the box fires its change listener below, which pauses the player and keeps
        // the box in step with playback.
        videoView.setOnCompletionListener { player ->
            findViewById<CheckBox>(R.id.mod_md5_cb_play).isChecked = false
        }

        // Playback starts by itself, and the play box is shown for 2000 ms and then hidden if the
        // video is still playing then.
        videoView.setOnPreparedListener(MediaPlayer.OnPreparedListener { mp ->
            videoView.start()
            findViewById<CheckBox>(R.id.mod_md5_cb_play).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.mod_md5_cb_play).postDelayed({
                if (videoView.isPlaying) {
                    findViewById<CheckBox>(R.id.mod_md5_cb_play).visibility = View.GONE
                }
            }, 2000)
        })

        findViewById<ImageView>(R.id.mod_md5_iv_back).setOnClickListener {
            StatsReporter.reportEventPair("handle_cancel", "name", "修改视频MD5")
            finish()
        }

        // A tap on the video only shows or hides the play box and does not change playback.
        findViewById<MyVideo>(R.id.mod_md5_video_view).setOnClickListener {
            if (findViewById<CheckBox>(R.id.mod_md5_cb_play).visibility == View.VISIBLE) {
                findViewById<CheckBox>(R.id.mod_md5_cb_play).visibility = View.GONE
            } else {
                findViewById<CheckBox>(R.id.mod_md5_cb_play).visibility = View.VISIBLE
            }
        }

        findViewById<CheckBox>(R.id.mod_md5_cb_play).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                videoView.start()
            } else {
                videoView.pause()
            }
        }

        findViewById<TextView>(R.id.mod_md5_video_tv_start).setOnClickListener {
            StatsReporter.reportEventPair("handle_start", "name", "修改视频MD5")
            runWithAd(
                Runnable {
                    mergeFile()
                }
            )

        }
    }

    /**
     * The message is ignored; every failure shows the same toast and closes the dialogs.
     */
    override fun onError(message: String?) {
        ToastUtils.showShort("视频文件已损坏，请尝试更换其他视频！")
        dismissAllDialogs()
    }

    override fun onPause() {
        super.onPause()
        videoView.pause()
    }

    /**
     * Only the progress value is passed on; duration is not used.
     */
    override fun onProgress(progress: Int, duration: Int) {
        updateProgress(progress)
    }

    override fun onResume() {
        super.onResume()
        // Picks up a result that finished while the activity was not resumed, when onComplete
        // skipped navigation.
        if (isRewarded() && mHandler.handleComplete) {
            setRewarded(false)
            dismissAllDialogs()
            val fileMD5 = MD5Util.getFileMD5(File(targetFile))
            EditFinishActivity.launchWithMd5(
                this,
                targetFile,
                fileMD5,
                sourceMd5
            )
        }
        // Sends a failed run to onError with an empty message.
        if (isRewarded() && mHandler.error) {
            setRewarded(false)
            onError("")
        }


    }

    /**
     * Both flags are cleared first so an earlier run's result cannot make onResume navigate before
     * this run is done.
     */
    private fun mergeFile() {
        showMessageDialog("转换中..")
        mHandler.handleComplete = false
        mHandler.error = false
        GlobalScope.launch(Dispatchers.IO) {
            val suffix = FileUtil.getFileSuffix(srcFile)
            // targetFile is set inside the IO coroutine, before the main-thread block that reads
            // it in onComplete.
            targetFile = createOutputPath(suffix)
            // nextInt(10) gives a value from 0 to 9; with the fixed seed each new activity gets
            // the same series, so the first run always gets the same value.
            val result = FileUtil.mergeFile(srcFile, targetFile, randomGen.nextInt(10))
            GlobalScope.launch(Dispatchers.Main) {
                // The copy is not made by mHandler, so its outcome is kept there for onResume.
                mHandler.handleComplete = result
                mHandler.error = !result
                if (result) {
                    onComplete()
                } else {
                    ToastUtils.showShort("MD5修改失败，请重试")
                    dismissAllDialogs()
                }
            }

        }
    }

    /**
     * Shows the ad dialog while the preview loads; it is closed on success and on the catch path,
     * and onLoadFailed goes through closeOnLoadFailure.
     */
    fun loadPreview() {
        val videoUri = Uri.parse(srcFile)
        LogUtils.i("srcFile = $srcFile")
        showAdDialog()
        readVideoSize(srcFile)
        // Uses the app context, so the load is not tied to this activity.
        Glide.with(AppEnv.getInstance().context)
            .asBitmap().load(Uri.fromFile(File(srcFile))).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    try {
                        BitmapUtil.doBlur(resource, 50, true)
                        ivBg.setImageBitmap(resource)
                        val videoParams =
                            videoView.layoutParams as ConstraintLayout.LayoutParams
                        // The ratio keeps the video's shape, so a 1080 by 1920 video gives
                        // "1080:1920".
                        videoParams.dimensionRatio = "${getVideoWidth()}:${getVideoHeight()}"
                        videoView.requestLayout()
                        videoView.setVideoURI(videoUri)
                        dismissAllDialogs()
                    } catch (e: Exception) {
                        ToastUtils.showShort(getString(R.string.unknown_error))
                        dismissAllDialogs()
                        finish()
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) = closeOnLoadFailure(R.string.unknown_error)
            })
    }

}
