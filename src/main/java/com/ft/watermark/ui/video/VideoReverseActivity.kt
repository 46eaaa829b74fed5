/*
 * Reverses a video chosen elsewhere: the source path arrives as an intent extra, a blurred frame
 * becomes the background, and the preview is sized to the source's aspect ratio and auto-played.
 * Tapping start runs an FFmpeg reverse command through RxFFmpegHand, which calls back into this
 * activity through the OnStatusChangedListener methods. A finished result is handed to
 * EditFinishActivity either straight from onComplete, if the activity is resumed, or later from
 * onResume through the handler's handleComplete and error flags. targetFile is assigned only when
 * start is tapped, so onComplete and onResume both depend on that step having run.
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
import app.base2.RecordActivity
import app.core.AppEnv
import app.util.StatsReporter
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
import java.io.File

class VideoReverseActivity : RecordActivity(), RxFFmpegHand.OnStatusChangedListener {

    private lateinit var srcFile: String
    private lateinit var ivBg: ImageView
    private lateinit var videoView: MyVideo
    /**
     * Built from the source file's suffix inside the start button's handler, then read when the
     * result is opened in EditFinishActivity.
     */
    private lateinit var targetFile: String

    override fun onBegin() {
        showLoadingDialog()
    }

    /**
     * Only the current value is forwarded to updateProgress, so total plays no part in what is
     * shown.
     */
    override fun onProgress(current: Int, total: Int) {
        updateProgress(current)
    }

    override fun onComplete() {
        StatsReporter.reportEventPair("handle_success", "name", "视频倒放")
        LogUtils.i("LifecycleState = ${lifecycle.currentState}")

        // If processing ends while the activity is paused or stopped, nothing is opened here;
        // onResume picks the result up through mHandler.handleComplete instead.
        lifecycle.currentState.let {
            if (it == Lifecycle.State.RESUMED) {
                setRewarded(false)
                dismissAllDialogs()
                EditFinishActivity.launch(this, targetFile)
            }
        }
    }

    /**
     * The message is ignored, so every failure shows the same toast; onResume also calls this with
     * an empty string.
     */
    override fun onError(message: String?) {
        setRewarded(false)
        ToastUtils.showShort("视频文件已损坏，请尝试更换其他视频！")
        dismissAllDialogs()
    }

    private lateinit var mHandler: RxFFmpegHand

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTransparentStatusBar(this)
        setContentView(R.layout.edit_video_reverse)
        StatsReporter.reportEvent("video_reverse")
        val statusBarHeight = UIUtils.getStatusBarHeight(this)
        val layout = findViewById<RelativeLayout>(R.id.reverse_layout_title)
        val layoutParams = layout.layoutParams as ConstraintLayout.LayoutParams
        // The status bar is made transparent above, so the title bar is pushed down by its height;
        // toInt drops any fraction.
        layoutParams.topMargin = statusBarHeight.toInt()
        findViewById<RelativeLayout>(R.id.reverse_layout_title).requestLayout()
        mHandler = RxFFmpegHand(this)
        ivBg = findViewById(R.id.reverse_iv_bg)
        videoView = findViewById(R.id.reverse_video_view)
        // Without a SRC_PATH extra, srcFile stays unset and no background, size or preview is
        // loaded.
        intent.getStringExtra("SRC_PATH")?.let {
            this.srcFile = it
            loadBackground()
        }
        // Unchecking the box also fires its change listener below, which pauses the view.
        videoView.setOnCompletionListener {
            val cbPlay = findViewById<CheckBox>(R.id.reverse_cb_play)
            cbPlay.isChecked = false
        }
        videoView.setOnPreparedListener {
            videoView.start()
            val cbPlay = findViewById<CheckBox>(R.id.reverse_cb_play)
            cbPlay.visibility = View.VISIBLE
            // After 2000 ms the control is hidden only if playback is still running, so a paused
            // video keeps its play control visible.
            cbPlay.postDelayed({
                if (videoView.isPlaying) {
                    val cbPlay = findViewById<CheckBox>(R.id.reverse_cb_play)
                    cbPlay.visibility = View.GONE
                }
            }, 2000)
        }
        val back = findViewById<ImageView>(R.id.reverse_iv_back)
        back.setOnClickListener {
            StatsReporter.reportEventPair("handle_cancel", "name", "视频倒放")
            finish()
        }
        // A tap on the video toggles the play control's visibility.
        findViewById<MyVideo>(R.id.reverse_video_view).setOnClickListener {
            val cbPlay = findViewById<CheckBox>(R.id.reverse_cb_play)
            if (cbPlay.visibility == View.VISIBLE) {
                cbPlay.visibility = View.GONE
            } else {
                cbPlay.visibility = View.VISIBLE
            }
        }
        val cbPlay = findViewById<CheckBox>(R.id.reverse_cb_play)
        // The checkbox is the single switch for playback: checked starts the video and unchecked
        // pauses it.
        cbPlay.setOnCheckedChangeListener { _, checked ->
            if (checked) videoView.start() else videoView.pause()
        }
        val btnStart = findViewById<TextView>(R.id.reverse_video_tv_start)
        btnStart.setOnClickListener {
            StatsReporter.reportEventPair("handle_start", "name", "视频倒放")
            // The output path is created inside this block, so targetFile is set just before the
            // command goes to the handler.
            runWithAd {
                val suffix = FileUtil.getFileSuffix(srcFile)
                targetFile = createOutputPath(suffix)
                LogUtils.i("targetFile = $targetFile")
                mHandler.executeFFmpegCmd(FFmpegUtil.reverseVideo(srcFile, targetFile))
            }
        }
    }

    fun loadBackground() {
        val uri = Uri.parse(srcFile)
        LogUtils.i("srcFile = $srcFile")
        // The dialog shown here is dismissed either when the frame is ready or when loading fails.
        showAdDialog()
        readVideoSize(srcFile)
        Glide.with(AppEnv.getInstance().context)
            .asBitmap()
            .load(Uri.fromFile(File(srcFile)))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    try {
                        BitmapUtil.doBlur(resource, 50, true)
                        ivBg.setImageBitmap(resource)
                        val layoutParams =
                                videoView.layoutParams as ConstraintLayout.LayoutParams
                        // Sizes the view to the source aspect, e.g. 1920 by 1080 gives
                        // "1920:1080". The values are read after readVideoSize(srcFile) above.
                        layoutParams.dimensionRatio = "${getVideoWidth()}:${getVideoHeight()}"
                        videoView.requestLayout()
                        videoView.setVideoURI(uri)
                        dismissAllDialogs()
                    } catch (e: Exception) {
                        ToastUtils.showShort(getString(R.string.tip_file_corrupted))
                        dismissAllDialogs()
                        finish()
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) = closeOnLoadFailure(R.string.tip_file_corrupted)
            })
    }

    override fun onContinue() {}

    override fun onResume() {
        super.onResume()
        // Completion is checked before error, and setRewarded(false) clears the flag first, so at
        // most one of the two branches runs on a given resume.
        if (isRewarded() && mHandler.handleComplete) {
            setRewarded(false)
            dismissAllDialogs()
            EditFinishActivity.launch(this, targetFile)
        }
        if (isRewarded() && mHandler.error) {
            setRewarded(false)
            onError("")
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing here stops playback whenever the activity leaves the foreground, including while
        // EditFinishActivity is shown.
        videoView.pause()
    }

    companion object {
        /**
         * onCreate reads only SRC_PATH from the extras put here.
         */
        fun start(context: Context, srcPath: String, duration: Long) {
            val intent = Intent(context, VideoReverseActivity::class.java)
            intent.putExtra("SRC_PATH", srcPath)
            intent.putExtra("DURATION", duration)
            context.startActivity(intent)
        }
    }
}
