/*
 * Shows a chosen video over a blurred backdrop made from its frame, lets the user play or pause
 * it, and on request runs an FFmpeg command that writes a muted copy. The intent's source path
 * feeds loadVideoSource, which sizes and starts the preview. The start button builds an output
 * path and hands the command to RxFFmpegHand, which calls back into onBegin, onProgress,
 * onComplete and onError. Completion opens EditFinishActivity with targetFile, either at once when
 * the activity is resumed or later from onResume through the handler's flags.
 */
package com.ft.watermark.ui.video

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.ft.watermark.R
import com.ft.watermark.handler.RxFFmpegHand
import com.ft.watermark.utils.BitmapUtil
import com.ft.watermark.utils.FFmpegUtil
import com.ft.watermark.utils.FileUtil
import com.ft.watermark.utils.LogUtils
import com.ft.watermark.utils.StatusBarUtils
import com.ft.watermark.utils.ToastUtils
import com.ft.watermark.utils.UIUtils
import com.ft.watermark.widget.MyVideo

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import app.util.StatsReporter
import app.core.AppEnv
import app.base2.RecordActivity

import java.io.File

/**
 * 视频静音
 */
class VideoMuteActivity : RecordActivity(), RxFFmpegHand.OnStatusChangedListener {

    /**
     * Runs the FFmpeg command with this activity as its status listener; onResume reads its
     * handleComplete and error flags.
     */
    private lateinit var mHandler: RxFFmpegHand
    private lateinit var videoView: MyVideo
    private lateinit var ivBg: ImageView

    /**
     * Set only from the SRC_PATH extra.
     */
    private lateinit var srcFile: String
    /**
     * Assigned when the start button is tapped, then read by onComplete and onResume to open the
     * result.
     */
    private lateinit var targetFile: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTransparentStatusBar(this)
        setContentView(R.layout.activity_video_mute)

        StatsReporter.reportEvent("video_mute")
        // Adds the status bar height as a top margin so the title bar sits below the transparent
        // status bar.
        val statusBar = UIUtils.getStatusBarHeight(this)
        val param = findViewById<RelativeLayout>(R.id.mute_layout_title).layoutParams as ConstraintLayout.LayoutParams
        param.topMargin = statusBar.toInt()
        findViewById<RelativeLayout>(R.id.mute_layout_title).requestLayout()
        mHandler = RxFFmpegHand(this@VideoMuteActivity)
        ivBg = findViewById(R.id.mute_iv_bg)
        videoView = findViewById(R.id.mute_video_view)
        // Loading starts only when the extra is present.
        intent.getStringExtra("SRC_PATH")?.let {
            srcFile = it
            loadVideoSource()
        }
        videoView.setOnCompletionListener {
            findViewById<CheckBox>(R.id.mute_cb_play).isChecked = false
        }
        // Playback starts once the view is prepared. The play box is shown, then hidden after 2000
        // ms if the video is still playing by then.
        videoView.setOnPreparedListener {
            videoView.start()
            val box = findViewById<CheckBox>(R.id.mute_cb_play)
            box.visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.mute_cb_play).postDelayed({
                if (videoView.isPlaying) {
                    findViewById<CheckBox>(R.id.mute_cb_play).visibility = View.GONE
                }
            }, 2000)
        }

        // 点击返回
        findViewById<ImageView>(R.id.mute_iv_back).setOnClickListener {
            StatsReporter.reportEventPair("handle_cancel", "name", "视频消音")
            finish()
        }
        // 点击视频显示/隐藏播放按钮
        findViewById<MyVideo>(R.id.mute_video_view).setOnClickListener {
            val box = findViewById<CheckBox>(R.id.mute_cb_play)
            if (box.visibility == View.VISIBLE) {
                box.visibility = View.GONE
            } else {
                box.visibility = View.VISIBLE
            }
        }
        // The checkbox drives playback. The completion listener unchecks it, so checking it again
        // restarts playback.
        findViewById<CheckBox>(R.id.mute_cb_play)
            .setOnCheckedChangeListener { view, isChecked ->
                if (isChecked) {
                    videoView.start()
                } else {
                    videoView.pause()
                }
            }
        findViewById<TextView>(R.id.mute_video_tv_start).setOnClickListener {
            StatsReporter.reportEventPair("handle_start", "name", "视频消音")
            // The work runs inside runWithAd. The output keeps the source's suffix, so the muted
            // copy uses the same file extension.
            runWithAd {
                val suffix = FileUtil.getFileSuffix(srcFile)
                targetFile = createOutputPath(suffix)
                LogUtils.i("targetFile = $targetFile")
                // The muteVideo command is built from the source path, the video width and the
                // target path.
                mHandler.executeFFmpegCmd(FFmpegUtil.muteVideo(srcFile, getVideoWidth(), targetFile))
            }
        }

    }

    /**
     * Shows a dialog and calls readVideoSize before Glide decodes a frame. Inside the callback the
     * width and height then feed the view's aspect ratio. The dialog is dismissed on success and
     * on failure.
     */
    fun loadVideoSource() {
        val uri = Uri.parse(srcFile)
        LogUtils.i("srcFile = $srcFile")
        showAdDialog()
        readVideoSize(srcFile)
        Glide.with(AppEnv.getInstance().context).asBitmap()
            .load(Uri.fromFile(File(srcFile)))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    try {
                        // The decoded frame goes through doBlur with radius 50 and then becomes
                        // the full-screen backdrop.
                        BitmapUtil.doBlur(resource, 50, true)
                        ivBg.setImageBitmap(resource)

                        // A 1280x720 video gives the ratio "1280:720", so the layout sizes the
                        // video view to the video's shape.
                        val param = videoView.layoutParams as ConstraintLayout.LayoutParams
                        param.dimensionRatio = "${getVideoWidth()}:${getVideoHeight()}"
                        videoView.requestLayout()

                        // The URI is set after the layout change. Preparing it then triggers the
                        // listener that starts playback.
                        videoView.setVideoURI(uri)
                        dismissAllDialogs()
                    } catch (ex: Exception) {
                        ToastUtils.showShort(getString(R.string.load_file_error))
                        dismissAllDialogs()
                        finish()
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) = closeOnLoadFailure(R.string.load_file_error)
            })
    }

    override fun onError(message: String?) {
        setRewarded(false)
        ToastUtils.showShort("视频文件已损坏，请尝试更换其他视频！")
        dismissAllDialogs()
    }

    override fun onBegin() {
        showLoadingDialog()
    }

    override fun onComplete() {
        StatsReporter.reportEventPair("handle_success", "name", "视频消音")
        LogUtils.i("LifecycleState = ${lifecycle.currentState}")
        // When the activity is not resumed, nothing happens here and onResume finishes the flow
        // through handleComplete.
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            setRewarded(false)
            dismissAllDialogs()
            EditFinishActivity.launch(this, targetFile)
        }
    }

    override fun onContinue() {
    }

    override fun onProgress(progress: Int, duration: Int) {
        updateProgress(progress)
    }

    /**
     * After a reward, the first check opens the result if the handler finished. It clears the
     * rewarded flag, so the error check then does not run. The error check runs only when the flag
     * is still set.
     */
    override fun onResume() {
        super.onResume()
        if (isRewarded()) {
            if (mHandler.handleComplete) {
                setRewarded(false)
                dismissAllDialogs()
                EditFinishActivity.launch(this, targetFile)
            }
        }
        if (isRewarded()) {
            if (mHandler.error) {
                setRewarded(false)
                onError("")
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing the view here does not change the play checkbox.
        videoView.pause()
    }

    companion object {
        /**
         * Carries the source path and duration as intent extras.
         */
        fun start(context: Context, srcPath: String, duration: Long) {
            Intent(context, VideoMuteActivity::class.java).apply {
                putExtra("SRC_PATH", srcPath)
                putExtra("DURATION", duration)
                context.startActivity(this)
            }
        }
    }

}
