package com.ft.watermark.ui.video

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget

import com.ft.watermark.R
import com.ft.watermark.handler.RxFFmpegHand
import com.ft.watermark.utils.BitmapUtil
import com.ft.watermark.utils.FFmpegUtil
import com.ft.watermark.utils.LogUtils
import com.ft.watermark.utils.ScreenUtil
import com.ft.watermark.utils.ToastUtils
import com.ft.watermark.utils.UIUtils
import com.ft.watermark.widget.CutTimeView
import com.ft.watermark.widget.MyVideo

import app.util.DensityUtils
import app.util.StatsReporter
import app.core.AppEnv
import app.base2.RecordActivity
import app.dialog2.MessageDialog
import watermark.crop.WatermarkCropView
import com.gyf.immersionbar.ImmersionBar

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import jonathanfinerty.once.Once

import kotlinx.android.synthetic.main.activity_cut_video_gif.*

class VideoCutToGifActivity : RecordActivity(), RxFFmpegHand.OnStatusChangedListener {
    private lateinit var ffmpegHandler: RxFFmpegHand
    private var screenWidth = 0

    // Formats millisecond floats as minutes:seconds.milliseconds. The UTC zone makes an offset
    // from zero print as elapsed time with no local offset. For example, 65300 prints as
    // "01:05.300".
    private val timeFormat = SimpleDateFormat("mm:ss.S", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    // startTime and endTime bound the cut, in milliseconds of the video. dragTime is the playhead
    // that startPlayback seeks to, and it is kept between them.
    private var startTime = 0f
    private var dragTime = 0f
    private var endTime = 0f
    // Length of the video in milliseconds, taken from the DURATION extra. It is 0 when the extra
    // is absent.
    private var duration = 0L

    // Created in initFrameView once the player is set up and null before that, so callers reach it
    // through ?.
    private var frameView: WatermarkCropView? = null
    private lateinit var videoView: MyVideo // custom videoview
    private lateinit var bgImageView: ImageView
    private lateinit var totalTimeText: TextView

    private lateinit var startTimeView: CutTimeView
    private lateinit var frameTimeView: CutTimeView

    private lateinit var endTimeView: CutTimeView
    // Built only on the crop view's first global layout. Until then it is null, and the play loop
    // does not exist.
    private var progressUpdater: Runnable? = null

    private lateinit var animatorSet: AnimatorSet

    // Read by the seek-complete listener to decide whether a finished seek resumes playback or
    // stays paused. It also keeps the progressUpdater loop reposting.
    private var needPlay = false

    private var framePositionX = 0f

    // srcPath comes from the SRC_PATH extra. targetPath is assigned only when saving and is later
    // handed to EditFinishImageActivity.
    private lateinit var srcPath: String
    private lateinit var targetPath: String


    companion object {
        /**
         * Passes the path and the length in milliseconds under the same keys that onCreate reads
         * back.
         */
        fun start(context: Context, srcPath: String, duration: Long) {
            val intent = Intent(context, VideoCutToGifActivity::class.java)
            intent.putExtra("SRC_PATH", srcPath)
            intent.putExtra("DURATION", duration)
            context.startActivity(intent)
        }
    }

    // While either guide image is shown, the first touch-down stops the animation and hides both
    // images. It then consumes the event, so that touch never reaches the controls underneath.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (iv_guide_view_anim.visibility == View.VISIBLE || iv_guide_view.visibility == View.VISIBLE) {
                animatorSet.cancel()
                iv_guide_view_anim.visibility = View.GONE
                iv_guide_view.visibility = View.GONE
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    // Back goes through the confirmation dialog. Only the dialog's confirm finishes the screen.
    override fun onBackPressed() {
        showCancelDialog()
    }


    override fun onBegin() {
        showLoadingDialog()
    }

    // Opens the result screen only when the activity is resumed. Otherwise onResume launches it
    // later, once isRewarded() and the handler's handleComplete are both true.
    override fun onComplete() {
        StatsReporter.reportEventPair("handle_success", "name", "视频转gif")
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            setRewarded(false)
            dismissAllDialogs()
            EditFinishImageActivity.launch(this@VideoCutToGifActivity, targetPath)
        }
    }

    // Extras are read and views bound before prepareVideo runs last, because prepareVideo depends
    // on srcPath, duration and the bound views.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cut_video_gif)
        StatsReporter.reportEvent("video_to_gif")
        ImmersionBar.with(this).init()
        ImmersionBar.setStatusBarView(this, status_bar_view)
        status_bar_view.setBackgroundColor(Color.WHITE)
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        screenWidth = ScreenUtil.getScreenWidth(this)
        ScreenUtil.getScreenHeight(this) - UIUtils.getStatusBarHeight(this)


        val lp = cut_layout_title.layoutParams as ConstraintLayout.LayoutParams

        cut_tv_title.text = "视频转GIF"

        val videoPath = intent.getStringExtra("SRC_PATH")
        // srcPath is assigned only when the extra is present.
        videoPath?.let {
            srcPath = videoPath
            LogUtils.i("src file = $srcPath")
        }
        duration = intent.getLongExtra("DURATION", 0)
        ffmpegHandler = RxFFmpegHand(this)

        bgImageView = cut_iv_bg
        videoView = cut_video_view
        totalTimeText = cut_video_tv_total_time
        startTimeView = cut_video_ctv_start
        frameTimeView = cut_video_ctv_frame
        endTimeView = cut_video_ctv_end

        // Tapping the video toggles the play button between shown and hidden.
        cut_video_view.setOnClickListener {
            if (cut_video_cb_play.visibility == View.GONE) {
                cut_video_cb_play.visibility = View.VISIBLE
            } else {
                cut_video_cb_play.visibility = View.GONE
            }
        }


        cut_iv_back.setOnClickListener { showCancelDialog() }

        // The output path is created fresh on each save. The cut gets the aspect ratio as width
        // over height, plus truncated ints of startTime and of the length. For example, start
        // 1500.7 and end 6500.2 give 1500 and 4999.
        tv_save.setOnClickListener {
            StatsReporter.reportEventPair("handle_start", "name", "视频转GIF")
            runWithAd(Runnable {
                targetPath = createOutputPath(".gif")
                LogUtils.i("targetFile=$targetPath")
                ffmpegHandler.executeFFmpegCmd(
                    FFmpegUtil.cutVideoToGif(
                        srcPath,
                        getVideoWidth().toFloat() / getVideoHeight(),
                        startTime.toInt(),
                        (endTime - startTime).toInt(),
                        targetPath
                    )
                )
            })

        }


        // The checkbox drives playback, and pausePlayback unchecks it as well. CompoundButton only
        // notifies on an actual state change, so this does not loop.
        cut_video_cb_play.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                startPlayback()
            } else {
                pausePlayback(false, false)
            }
        }

        prepareVideo()
    }


    // Does not start the player directly. It sets needPlay and seeks to dragTime, and the
    // seek-complete listener then calls start and posts progressUpdater.
    private fun startPlayback() {
        needPlay = true
        LogUtils.i("needPlay = $needPlay ,startTime = $startTime ,dragTime = $dragTime, endTime = $endTime")
        videoView.seekTo(dragTime.toInt())
    }


    // The player is set up only after the first-frame bitmap has loaded, and a load failure closes
    // the screen. startTime and endTime are reset synchronously, before that callback arrives.
    private fun prepareVideo() {
        showAdDialog()
        // 视频地址
        val uri = Uri.parse(srcPath)
        readVideoSize(srcPath)
        Glide.with(AppEnv.getInstance().context).asBitmap().load(Uri.fromFile(File(srcPath))).into(
            object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                ) {
                    BitmapUtil.doBlur(resource, 50, true)
                    bgImageView.setImageBitmap(resource)
                    setupPlayer(uri)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) = closeOnLoadFailure(R.string.file_broken)
            })
        // The whole video starts selected. For example, a duration of 12000 gives a range of 0 to
        // 12000.
        startTime = 0f
        endTime = duration.toFloat()
        // Thumbnails do not wait for the player, since they load their own frames through Glide.
        buildThumbnails()
        LogUtils.i("prepare end TIME = $endTime")
    }

    // Sizes the video view to the video's aspect ratio, for example "1920:1080". All listeners are
    // registered before setVideoURI, so the prepared callback triggers startPlayback. Any
    // exception shows a toast and closes the screen.
    private fun setupPlayer(uri: Uri) {
        try {
            val layoutParams = videoView.layoutParams
            (layoutParams as ConstraintLayout.LayoutParams).dimensionRatio =
                "${getVideoWidth()}:${getVideoHeight()}"
            videoView.requestLayout()
            videoView.setOnPreparedListener {
                startPlayback()
            }
            videoView.setVideoURI(uri)
            // This listener is the single place where a seek turns into playing or paused. Every
            // seek in this class ends here.
            videoView.setSeekCompleteListener { //配合VideoPlayer的SeekTo使用 拖动完成后开始播放
                if (needPlay) {
                    videoView.start()
                    videoView.post(progressUpdater)
                    LogUtils.i("needPlay seekComplete currentPosition = " + videoView.currentPosition)
                } else {
                    videoView.pause()
                    cut_video_cb_play.isChecked = false
                    cut_video_cb_play.visibility = View.VISIBLE
                    LogUtils.i("seekComplete currentPosition = " + videoView.currentPosition)
                }
            }

            // Rewinds dragTime to the cut start, so the next play begins at startTime rather than
            // where the video ended.
            videoView.setOnCompletionListener {
                LogUtils.i("video complete")
                cut_video_cb_play.isChecked = false
                cut_video_cb_play.visibility = View.VISIBLE
                dragTime = startTime
            }

            // Whole seconds, truncated. For example, 12999 ms shows "12".
            totalTimeText.text = (duration / 1000).toString()
            // Runs after the aspect ratio is set, so the crop view is laid out against the final
            // video size.
            initFrameView()
            dismissAllDialogs()
        } catch (e: Exception) {
            ToastUtils.showShort(getString(R.string.file_broken))
            dismissAllDialogs()
            finish()
        }
    }

    // Runs once on the crop view's first layout. It removes itself, captures the measured width
    // and builds the play loop.
    private inner class LayoutReadyListener(
        val frameView: WatermarkCropView,
        private val params: ConstraintLayout.LayoutParams
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            showGuideOnce()
            this.frameView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // Captured a single time, so later size changes of the crop view are not reflected in
            // the loop.
            val initialFrameWidth: Int = this.frameView.getMeasuredWidth()

            // 此时画面已经布局完成
            progressUpdater = object : Runnable {
                override fun run() {
                    // Reposts every 20 ms while needPlay is true. Once needPlay is false the loop
                    // stops reposting and ends.
                    if (needPlay) {
                        if (videoView.isPlaying) {
                            framePositionX =
                                initialFrameWidth.toFloat() * videoView.currentPosition / videoView.duration
                            val dragPinX = initialFrameWidth * endTime / videoView.duration
                            if (framePositionX > dragPinX) {
                                framePositionX = dragPinX
                            }

                            // The end handle's x, less the 20 dp track inset, caps where the
                            // playhead marker may go.
                            val dragPinXStart =
                                initialFrameWidth * endTime / videoView.duration - ScreenUtil.dp2px(
                                    20
                                )
                            //这是起点DragW
                            var currentFrameDragXByCurrentTime =
                                initialFrameWidth * startTime / videoView.duration + ScreenUtil.dp2px(
                                    20
                                )
                            // Maps dragTime within [startTime, endTime] linearly between the start
                            // and end marker positions. With width 960, duration 10000, the full
                            // range and 20 dp = 60 px, the ends are 60 and 900. A dragTime of 5000
                            // then gives 0.5 × 840 + 60 = 480.
                            currentFrameDragXByCurrentTime =
                                ((dragTime - startTime) / (endTime - startTime) * (dragPinXStart - currentFrameDragXByCurrentTime) + currentFrameDragXByCurrentTime)
                            if (currentFrameDragXByCurrentTime >= dragPinXStart) {
                                currentFrameDragXByCurrentTime = dragPinXStart
                            }
                            this@VideoCutToGifActivity.frameView?.setFrameX(currentFrameDragXByCurrentTime)

                            // On reaching endTime, needPlay is cleared before the seek back to
                            // startTime. The seek-complete listener therefore pauses and shows the
                            // play button.
                            if (videoView.currentPosition >= endTime.toInt()) {
                                videoView.pause()
                                needPlay = false
                                videoView.seekTo(startTime.toInt())
                                dragTime = startTime
                                dragTime = startTime
                            } else {
                                // Tracking the position lets a later pause-and-play resume from
                                // here.
                                dragTime = videoView.currentPosition.toFloat()
                            }
                        }
                        videoView.postDelayed(this, 20)
                    }
                }
            }

        }
    }

    // Uses a Once tag so the guide only appears until it has been marked done on first display.
    private fun showGuideOnce() {
        val tag = "FIRS_IN_CUTEVIDEO"
        if (Once.beenDone(0, tag).not()) {
            iv_guide_view_anim.visibility = View.VISIBLE // 显示引导页面
            iv_guide_view.visibility = View.VISIBLE // 显示引导页面

            startGuideAnimation(iv_guide_view_anim)
            Once.markDone(tag)
        }
    }


    // The crop overlay is constrained vertically to the thumbnail strip and horizontally to the
    // parent (id 0). It uses the same frameMargin/2 side margins as the strip, so handles line up
    // with the thumbnails.
    private fun initFrameView() {
        frameView = WatermarkCropView(this)
        val flp = ConstraintLayout.LayoutParams(0, 0)
        flp.topToTop = R.id.cut_video_frame
        flp.bottomToBottom = R.id.cut_video_frame
        flp.leftToLeft = 0
        flp.rightToRight = 0
        flp.leftMargin = frameMargin / 2
        flp.rightMargin = frameMargin / 2

        frameView?.run {
            setListener(object : WatermarkCropView.CutListener {
                // Unchecking the box routes through pausePlayback. updateCutRange then seeks to
                // startTime, and the following seek shows the edge that moved.
                override fun onCutChanged(left: Float, right: Float, isStart: Boolean) {
                    cut_video_cb_play.isChecked = false
                    updateCutRange(left, right, isStart)
                    if (isStart) {
                        seekToPosition(startTime.toInt())
                    } else {
                        seekToPosition(endTime.toInt())
                    }
                }

                override fun onCutFinished() {
                    startTimeView.visibility = View.GONE
                    endTimeView.visibility = View.GONE
                }
            })
            setFrameListener(object : WatermarkCropView.FrameListener {
                // The playhead drag updates dragTime, and the preview seeks there while paused.
                override fun onFrameMoved(x: Float, right: Float) {
                    updateFrameTime(x, right)
                    seekToPosition(dragTime.toInt())
                }

                override fun onFrameReleased() {
                    frameTimeView.visibility = View.GONE
                }
            })
            // Pixels per second across the screen width. For example, 1080 px over 12 s gives 90.
            setLimitDis(ScreenUtil.getScreenWidth(this@VideoCutToGifActivity) / (duration / 1000F))
            video_cut_layout_container.addView(this, flp)
            // Attached after addView, so the listener fires on the view's first layout pass.
            this.viewTreeObserver.addOnGlobalLayoutListener(LayoutReadyListener(this, flp))
        }
    }

    // Only confirm reports the cancel and finishes. Dismissing the dialog keeps the editing state.
    private fun showCancelDialog() {
        MessageDialog(this).apply {
            setListener(object : MessageDialog.OnConfirmListener {
                override fun onConfirm() {
                    StatsReporter.reportEventPair("handle_cancel", "name", "视频转GIF")
                    finish()
                }
            })
            show()
            setMessage("确认放弃当前编辑的视频吗？")

            setConfirmText("确认")
        }
    }

    //停止，并重置播放状态
    private fun pausePlayback(bySeek: Boolean, complete: Boolean) {
        needPlay = false
        videoView.pause()
        videoView.removeCallbacks(progressUpdater)
        cut_video_cb_play.isChecked = false
    }

    // 40 dp in total, split evenly between left and right. The thumbnail strip and the crop
    // overlay share it so their tracks align.
    private val frameMargin = ScreenUtil.dp2px(40)

    // Glide's frame option takes microseconds, which is why buildThumbnails multiplies its
    // millisecond times by 1000.
    private fun loadFrameThumbnail(frameTimeStamp: Long, view: ImageView) {
        val options: RequestOptions = RequestOptions()
            .frame((frameTimeStamp))
        Glide.with(this)
            .asBitmap()
            .centerCrop()
            .load(srcPath)
            .apply(options)
            .into(view)
    }

    // Adds ten equal-weight image views at times interval × i for i from 1 to 10, so the last one
    // sits near the end. For example, a duration of 12345 gives an interval of 1234 and frames
    // from 1234 to 12340 ms.
    private fun buildThumbnails() {
        //加载10帧图片
        cut_video_frame.removeAllViews()
        val frameInterval = duration / 10
        val frameHeight = DensityUtils.dp2px(60f)
        for (i in 1..10) {
            val view = ImageView(this)
            val layoutParams =
                LinearLayout.LayoutParams(0, frameHeight)
            layoutParams.weight = 1f
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            view.layoutParams = layoutParams
            loadFrameThumbnail((frameInterval * i * 1000), view)
            cut_video_frame.addView(view)
        }
        cut_video_frame.requestLayout()
        cut_video_frame.measure(0, 0)
        val cvp = cut_video_frame.layoutParams as ConstraintLayout.LayoutParams
        cvp.leftMargin = frameMargin / 2
        cvp.rightMargin = frameMargin / 2
    }

    override fun onProgress(progress: Int, max: Int) {
        updateProgress(progress)
    }

    // Maps handle x to time as x / track width × duration. For example, right = 720 on a 960 track
    // with duration 12000 gives an endTime of 9000. Afterwards dragTime resets to startTime, so
    // the label shows (9000 − startTime) / 1000 truncated.
    @SuppressLint("SetTextI18n")
    private fun updateCutRange(left: Float, right: Float, isStart: Boolean) {
        // This is the track width: screen minus 20dp per side. For example, 1080 px at 3x density
        // gives 960, so left = 480 maps to half the duration.
        val progressW = (screenWidth - ScreenUtil.dp2px(20) * 2)
        // A start handle that hasn't moved also falls through to the end-time branch, which then
        // compares right instead.
        if (startTime != (left / progressW * duration) && isStart) {
            startTime =
                (left / progressW * duration)
            startTimeView.setTime(timeFormat.format(startTime))
            startTimeView.x = (left + frameMargin / 2) - startTimeView.measuredWidth / 2 +
                    frameMargin / 4
            startTimeView.visibility = View.VISIBLE
        } else {
            if (endTime != (right / progressW * duration)) {
                endTime =
                    (right / progressW * duration)
                endTimeView.setTime(timeFormat.format(endTime))
                endTimeView.x =
                    right - endTimeView.measuredWidth / 2 + frameMargin / 4
                endTimeView.visibility = View.VISIBLE
            }
        }
        dragTime = startTime
        val selectedSeconds = ((endTime - dragTime) / 1000).toInt()
        totalTimeText.text = "$selectedSeconds"

        videoView.seekTo(dragTime.toInt())
    }

    // Pauses first so that needPlay is false. The seek-complete listener then leaves the video
    // paused on the new frame.
    private fun seekToPosition(position: Int) {
        pausePlayback(true, false)
        videoView.seekTo(position)
    }

    @SuppressLint("SetTextI18n")
    private fun updateFrameTime(x: Float, right: Float) {
        val progressW = (screenWidth - ScreenUtil.dp2px(20) * 2)
        if (dragTime != (x / progressW * duration)) {
            dragTime =
                (x / progressW * duration)

            frameTimeView.setTime(timeFormat.format(dragTime))
            frameTimeView.x =
                x - frameTimeView.measuredWidth / 2 + ScreenUtil.dp2px(20)
            frameTimeView.visibility = View.VISIBLE
        }
        LogUtils.i("dragTime = $dragTime")

    }


    // Clears the reward flag and shows a message, but keeps the screen open so the user can retry.
    override fun onError(msg: String) {
        setRewarded(false)
        ToastUtils.showShort("视频文件已损坏，请尝试更换其他视频！")
        dismissAllDialogs()

    }

    // Stops the loop and the player without clearing needPlay.
    override fun onPause() {
        super.onPause()
        videoView.pause()
        videoView.removeCallbacks(progressUpdater)
    }


    // Handles handler results that arrived while the screen was not resumed. When completion is
    // handled first, the reward flag is cleared, so the error check that follows is skipped.
    override fun onResume() {
        super.onResume()
        if (isRewarded()) {
            if (ffmpegHandler.handleComplete) {
                setRewarded(false)
                dismissAllDialogs()
                EditFinishImageActivity.launch(this@VideoCutToGifActivity, targetPath)
            }
        }
        if (isRewarded()) {
            if (ffmpegHandler.error) {
                setRewarded(false)
                onError("")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    // Slides the view 100 px left and back, reversing forever, with 400 ms per sweep. Each call
    // replaces animatorSet, and dispatchTouchEvent cancels the animation.
    private fun startGuideAnimation(view: View) {
        //第一个参数为要执行动画的View
        //第二个参数为要执行动画的属性
        //第三个参数为属性变化的值，这里为水平位移从0到-100
        val animator = ObjectAnimator.ofFloat(view, "translationX", 0f, -100f)
        animator.repeatMode = ValueAnimator.REVERSE
        animator.repeatCount = ValueAnimator.INFINITE
        animatorSet = AnimatorSet()
        animatorSet.playTogether(animator)
        animatorSet.duration = 400
        animatorSet.start()
    }

    // Nothing to do when the handler continues.
    override fun onContinue() {}

}
