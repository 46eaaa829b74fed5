/*
 * Previews a chosen video, lets the user pick a playback speed on a scale, and runs an FFmpeg
 * speed-change command that writes a new file before opening EditFinishActivity with it. onCreate
 * reads the path and duration extras set by start(), then initViews wires the controls and
 * loadVideoSource builds the thumbnail strip, tick marks and blurred background and starts
 * playback. A posted runnable scrolls the frame strip in step with playback, and a user scroll of
 * the strip seeks the video. RxFFmpegHand reports back through the listener callbacks here, and
 * the first error triggers one automatic retry with audio dropped. The flags playing, completed
 * and retried, plus speed and targetFile, are shared between these paths.
 */
package com.ft.watermark.ui.video

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.ft.watermark.utils.ScreenUtil
import com.ft.watermark.utils.StatusBarUtils
import com.ft.watermark.utils.ToastUtils
import com.ft.watermark.utils.UIUtils
import com.ft.watermark.widget.HorizontalScaleView
import com.ft.watermark.widget.MyVideo
import com.ft.watermark.widget.ProgressHorizontalScrollView

import app.util.DensityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import app.util.StatsReporter
import app.core.AppEnv
import app.base2.RecordActivity
import app.dialog2.MessageDialog
import app.callback.ProgressListener

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.min

/**
 * Implements RxFFmpegHand.OnStatusChangedListener, so onBegin, onProgress, onError, onContinue and
 * onComplete are called for the FFmpeg job started in runAcceleration.
 */
class VideoAccelerateActivity : RecordActivity(), RxFFmpegHand.OnStatusChangedListener {
    private lateinit var videoView: MyVideo
    private lateinit var svFrames: ProgressHorizontalScrollView
    /**
     * Video length in milliseconds from the "DURATION" extra, 0 if absent; it sets how many
     * thumbnails are built.
     */
    private var duration: Long = 0
    private lateinit var srcFile: String //选择的原视频
    private var playing = false
    /**
     * UTC keeps millisecond positions printing as elapsed minutes and seconds with no local zone
     * offset added.
     */
    private val timeFormat = SimpleDateFormat("mm:ss.S", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private lateinit var ffmpegHand: RxFFmpegHand
    /**
     * Speed passed to FFmpeg; applySpeed changes it only after the player accepts the new rate.
     */
    private var speed = 1.0f
    /**
     * True once playback reaches the end; pressing play then seeks to 0, and the seek-complete
     * listener restarts playback.
     */
    private var completed = false;
    /**
     * Allows a single automatic retry; reset on each OK click.
     */
    private var retried = false;

    companion object {
        /**
         * The two extras set here are read back in onCreate and initViews.
         */
        fun start(context: Context, srcPath: String, duration: Long) {
            val intent = Intent(context, VideoAccelerateActivity::class.java)
            intent.putExtra("SRC_PATH", srcPath)
            intent.putExtra("DURATION", duration)
            context.startActivity(intent)
        }
    }

    override fun onBackPressed() {
        showDiscardDialog()
    }

    override fun onBegin() {
        showLoadingDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_speed)
        StatusBarUtils.setTransparentStatusBar(this)
        StatsReporter.reportEvent("video_accelerate")

        // Pushes the title bar down by the status bar height so it sits below the transparent
        // status bar.
        val rl = findViewById<RelativeLayout>(R.id.video_acce_layout_title)
        val lp = rl.layoutParams as ConstraintLayout.LayoutParams
        lp.topMargin = UIUtils.getStatusBarHeight(this).toInt()
        findViewById<RelativeLayout>(R.id.video_acce_layout_title).requestLayout()
        intent.getStringExtra("SRC_PATH")?.also {
            srcFile = it
            LogUtils.i("src file = $srcFile")
        }
        // Created before initViews because the OK button and onResume both use it.
        ffmpegHand = RxFFmpegHand(this)
        initViews()
    }

    override fun onDestroy() {
        // Drops any pending progressRunnable so it cannot touch the views after destroy.
        videoView.removeCallbacks(progressRunnable)
        super.onDestroy()
    }

    override fun onError(message: String?) {
        message?.let { LogUtils.i(it) }
        // On the first failure a retry runs one second later with ignoreAudio true; a second
        // failure shows a toast and closes the dialogs.
        if (retried) {
            ToastUtils.showShort( "变速失败，请选择其他视频源")
            dismissAllDialogs()
        } else {
            videoView.postDelayed({
                runAcceleration(true)
            }, 1000)
            retried = true
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing playing stops progressRunnable from posting itself again.
        videoView.pause()
        playing = false
    }

    override fun onProgress(progress: Int, duration: Int) {
        LogUtils.i(progress.toString())
        // Clamps to 0..100, e.g. 130 becomes 100 and -5 becomes 0.
        if (progress > 0)
            updateProgress(min(progress, 100))
        else
            updateProgress(0)

    }

    override fun onResume() {
        super.onResume()
        // onComplete navigates only when RESUMED, so a job that finished while the activity was
        // paused is picked up here through handleComplete.
        if (isRewarded()) {
            if (ffmpegHand.handleComplete) {
                dismissAllDialogs()
                EditFinishActivity.launcher.launch(this, targetFile)
                setRewarded(false)
            }
        }
        // An error raised while away is replayed through onError, which then applies the retry
        // rule.
        if (isRewarded()) {
            if (ffmpegHand.error) {
                setRewarded(false)
                onError("")
            }
        }
    }

    override fun onContinue() {

    }

    override fun onComplete() {
        StatsReporter.reportEventPair("handle_success", "name", "视频加速")
        // When not resumed, navigation is left to onResume.
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            setRewarded(false)
            dismissAllDialogs()
            EditFinishActivity.launcher.launch(this, targetFile)
        }
    }

    /**
     * Confirming reports a cancel event and finishes; dismissing keeps the user in the editor.
     */
    private fun showDiscardDialog() {
        val dialog = MessageDialog(this)
        dialog.listener = object : MessageDialog.OnConfirmListener {
            override fun onConfirm() {
                StatsReporter.reportEventPair("handle_cancel", "name", "视频加速")
                finish()
            }
        }
        dialog.show()
        dialog.setMessage("确认放弃当前编辑的视频吗？")
        dialog.setConfirmText("确认")
    }

    private fun initViews() {
        videoView = findViewById(R.id.video_acce_video_view)
        svFrames = findViewById(R.id.video_acce_sv_progress)
        duration = intent.getLongExtra("DURATION", 0)
        //显示视频首帧
        intent.getStringExtra("SRC_PATH")?.also {
            srcFile = it
            loadVideoSource()
        }
        findViewById<CheckBox>(R.id.video_acce_cb_play).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                playing = true
                if (completed) {
                    videoView.seekTo(0)
                } else {
                    videoView.start()
                    videoView.post(progressRunnable)
                }
            } else {
                videoView.pause()
                playing = false
            }
        }
        findViewById<ImageView>(R.id.title_bar_iv_back).setOnClickListener {
            showDiscardDialog()
        }
        findViewById<HorizontalScaleView>(R.id.horizontal_scale).apply {
            // Each value picked on the 1..5 scale is sent to the preview player through
            // applySpeed.
            setRange(1, 5)
            setOnValueChangeListener(object : ProgressListener {
                override fun onFraction(fraction: Float) {
                    applySpeed(fraction)
                }

            })
        }
        findViewById<TextView>(R.id.video_acce_tv_ok).setOnClickListener {
            StatsReporter.reportEventPair("handle_start", "name", "视频加速")
            retried = false
            // ignoreAudio is true when the source has no audio track or its metadata cannot be
            // read, so FFmpeg is not asked to retime missing audio.
            runWithAd(Runnable { runAcceleration(!checkAudioTrack()) })
        }
    }

    /**
     * Adds 16 white ticks, each 2dp wide and 15dp tall with 15dp margins on both sides, between
     * two half-screen-wide spacers; one LayoutParams object is shared by all ticks.
     */
    private fun addAcceleratePoints() {
        layoutAcceleratePoints = findViewById(R.id.video_acce_layout_value)
        val headSpace = View(this)
        val tailSpace = View(this)
        val screenWidth = ScreenUtil.getScreenWidth(this)
        frameSize = DensityUtils.dpToPx(60f)
        val sp: ViewGroup.LayoutParams =
            ViewGroup.LayoutParams(screenWidth / 2, frameSize)
        layoutAcceleratePoints.addView(headSpace, sp)
        val len0 = ScreenUtil.dp2px(15)
        val pointParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(2), len0)
        for (i in 1..16) {
            val vp = View(this)
            vp.setBackgroundColor(Color.WHITE)
            pointParams.leftMargin = len0
            pointParams.rightMargin = len0
            layoutAcceleratePoints.addView(vp, pointParams)
        }
        layoutAcceleratePoints.addView(tailSpace, sp)
    }

    /**
     * Builds one 60dp thumbnail per whole second of video, e.g. duration 10500 gives frameCount
     * 10, timeSpace 1050 ms and frame times of 1,050,000 to 10,500,000 microseconds.
     */
    private fun addFrameThumbnails(uri: Uri) {
        frameSize = DensityUtils.dpToPx(60f)
        try {
            LogUtils.i("duration = ${duration}")
            frameCount = (duration / 1000).toInt()
            val timeSpace = (duration.toFloat() / frameCount).toInt()
            findViewById<LinearLayout>(R.id.video_acce_frame).removeAllViews()
            val headView = View(this)
            val tailView = View(this)
            // Spacers half a screen wide at each end let the first and last thumbnails scroll as
            // far as the middle of the view.
            val screenWidth = ScreenUtil.getScreenWidth(this)
            frameSize = DensityUtils.dpToPx(60f)
            val sp: ViewGroup.LayoutParams =
                ViewGroup.LayoutParams(screenWidth / 2, frameSize)
            findViewById<LinearLayout>(R.id.video_acce_frame).addView(headView, sp)
            for (i in 1..frameCount) {
                // Glide's frame option takes microseconds, hence the factor of 1000 on the
                // millisecond offset.
                val frameTimeStamp = i * timeSpace * 1000L
                LogUtils.i("frameTimeStamp = $frameTimeStamp");
                val frameView = ImageView(this)
                val lp = LinearLayout.LayoutParams(frameSize, frameSize)
                frameView.apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    layoutParams = lp
                    setBackgroundColor(Color.BLACK)
                }
                findViewById<LinearLayout>(R.id.video_acce_frame).addView(frameView)
                loadFrameThumbnail(frameTimeStamp, frameView)
            }
            findViewById<LinearLayout>(R.id.video_acce_frame).addView(tailView, sp)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(getString(R.string.first_audio))
            finish()
        }
        addAcceleratePoints()
    }

    private fun loadFrameThumbnail(frameTimeStamp: Long, imageView: ImageView) {
        val options = RequestOptions().frame(frameTimeStamp)
        Glide.with(this).asBitmap().centerCrop().load(srcFile)
            .apply(options)
            .into(imageView)
    }

    private fun loadVideoSource() {
        val uri = Uri.parse(srcFile)
        // Order: ad dialog, thumbnail strip, size read, then an async bitmap decode whose callback
        // sizes the player and starts playback.
        showAdDialog()
        addFrameThumbnails(uri)
        readVideoSize(srcFile)

        Glide.with(AppEnv.getInstance().context).asBitmap()
            .load(Uri.fromFile(File(srcFile)))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The decoded frame is blurred and used as the background behind the player.
                    BitmapUtil.doBlur(resource, 25, true)
                    findViewById<ImageView>(R.id.video_acce_iv_bg).setImageBitmap(resource)
                    findViewById<MyVideo>(R.id.video_acce_video_view).also { view ->
                        val lpp = view.layoutParams as ConstraintLayout.LayoutParams;
                        // Aspect ratio comes from the size read by readVideoSize, e.g.
                        // "1920:1080", so the player keeps the video's shape.
                        lpp.dimensionRatio = "${getVideoWidth()}:${getVideoHeight()}"
                        findViewById<MyVideo>(R.id.video_acce_video_view).requestLayout()
                        videoView.setVideoURI(uri)
                        dismissAllDialogs()
                        playVideo()
                        dismissAllDialogs()
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) = closeOnLoadFailure(R.string.msg_cannot_open_file)
            })
    }

    /**
     * Starts playback at 1.0x and installs the listeners; the prepared listener starts again and
     * begins the progress updates.
     */
    private fun playVideo() {
        videoView.apply {
            start()
            setSpeed(1.0f, null)
        }
        playing = true
        completed = false;
        videoView.setOnPreparedListener {
            videoView.start()
            playing = true;
            videoView.post(progressRunnable)
        }
        // Unchecking the play box here runs its listener, which pauses and clears playing.
        videoView.setOnCompletionListener {
            completed = true
            videoView.start()
            findViewById<CheckBox>(R.id.video_acce_cb_play).isChecked = false
        }
        videoView.setSeekCompleteListener(object : MyVideo.SeekCompleteListener {
            override fun onSeekComplete() {
                if (playing) {
                    videoView.start()
                    videoView.post(progressRunnable)
                    completed = false;
                }
            }

        })
        svFrames.setListener(object : ProgressHorizontalScrollView.OnScrollListener {
            override fun onScroll(scrollX: Int) {
                // Maps scroll offset to a position, e.g. frameCount 10, frameSize 180 px, scrollX
                // 900 and a 10000 ms video give 5000 ms.
                val position = ((scrollX.toFloat() / (frameCount * frameSize)) * videoView.duration).toInt()
                // Only a user drag pauses and seeks; scrolls made by progressRunnable just refresh
                // the time label.
                if (svFrames.isUserScrolling) {
                    findViewById<CheckBox>(R.id.video_acce_cb_play).isChecked = false
                    videoView.seekTo(position)
                }
                // Caps the shown position at the duration so the label never runs past the end.
                val txt =
                    timeFormat.format(if (position < videoView.duration) position else videoView.duration) + "/" + timeFormat.format(
                        videoView.duration
                    )
                findViewById<TextView>(R.id.video_acce_tv_point).text = txt
            }
        })
    }

    private fun checkAudioTrack(): Boolean {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(srcFile)
            // True only when the metadata value is exactly "yes"; any failure gives false, and the
            // retriever is released in every case.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes"
        } catch (e: Exception) {
            false
        } finally {
            retriever.release()
        }
    }

    private fun runAcceleration(ignoreAudio: Boolean) {
        val ext = FileUtil.getFileSuffix(srcFile) // video file extension
        // Output keeps the source file's extension; targetFile is later read by onComplete and
        // onResume.
        targetFile = createOutputPath(ext)
        val cmds = FFmpegUtil.changeSpeed(srcFile, targetFile, speed, ignoreAudio)
        ffmpegHand.executeFFmpegCmd(cmds)
    }


    private fun applySpeed(fraction: Float) {
        // Values of 0 or below are ignored; speed is stored only when the player reports success,
        // which also checks the play box to resume playback.
        if (fraction > 0)
            videoView.setSpeed(fraction, object: MyVideo.SpeedCallback {
                override fun onResult(result: Boolean) {
                    if (result) {
                        speed = fraction
                        findViewById<TextView>(R.id.tv_speed_value).text = "${fraction}X"
                        findViewById<CheckBox>(R.id.video_acce_cb_play).isChecked = true
                    }
                }

            })
    }

    /**
     * Every 40 ms while playing, scrolls the strip to the current position, the inverse of
     * onScroll's mapping, e.g. 2500 of 10000 ms on an 1800 px strip gives x 450; skipped while the
     * user drags.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            val currentPosition = videoView.currentPosition
            if (!svFrames.isUserScrolling) {
                val targetX = frameSize * frameCount * (currentPosition.toFloat() / videoView.duration)
                svFrames.smoothScrollTo(targetX.toInt(), 0)
            }
            if (playing) {
                videoView.postDelayed(this, 40)
            }
        }
    }

    /**
     * Set by runAcceleration before any completion callback reads it.
     */
    private lateinit var targetFile: String;

    /**
     * Default thumbnail count, replaced in addFrameThumbnails.
     */
    private var frameCount = 10
    /**
     * Thumbnail edge in pixels, 0 until set from 60dp.
     */
    private var frameSize = 0


    private lateinit var layoutAcceleratePoints: LinearLayout

}
