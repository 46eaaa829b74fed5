/*
 * Lets the user pick a start and end time on a video and export that span. onCreate reads the
 * extras, and prepareVideo loads a blurred background. When that arrives, setupPlayer configures
 * the player and addFrameSlider lays a crop view over a strip of ten thumbnails; its first layout
 * installs the progress loop. Drags turn pixel offsets into the millisecond values startTime,
 * endTime and dragTime, which playback, the loop and the export share. Playback seeks to dragTime
 * with needPlay set, and the seek-complete callback starts the player and the loop. RxFFmpegHand
 * callbacks drive the loading dialog and the move to EditFinishActivity.
 */
package com.ft.watermark.ui.video

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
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
import com.ft.watermark.widget.CutTimeView
import com.ft.watermark.widget.MyVideo

import app.util.StatsReporter
import app.core.AppEnv
import app.base2.RecordActivity
import app.dialog2.MessageDialog
import watermark.crop.WatermarkCropView
import app.util.DensityUtils

import jonathanfinerty.once.Once

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class VideoCutActivity : RecordActivity(),
    RxFFmpegHand.OnStatusChangedListener {
    private var screenWidth = 0
    /**
     * This is the total horizontal inset of the strip and the crop view, applied as frameMargin /
     * 2 on each side, so the track width used below is screenWidth minus 40 dp.
     */
    private val frameMargin = ScreenUtil.dp2px(40)

    private lateinit var ivBg: ImageView
    lateinit var videoView: MyVideo
    private lateinit var ctvStart: CutTimeView
    private lateinit var ctvFrame: CutTimeView
    private lateinit var ctvEnd: CutTimeView
    private lateinit var tvTime: TextView
    private lateinit var tvTotalTime: TextView

    /**
     * Stays null until the crop view's first layout, when PlaybackTrackListener assigns it.
     */
    var progressRunnable: Runnable? = null
    /**
     * Set before a seek to ask for playback; onSeekComplete and the progress loop read it to
     * start, continue or stop.
     */
    var needPlay = false
    /**
     * Formats millisecond values as elapsed time, with UTC keeping the device offset out. Example:
     * 75300 gives "01:15.300". Float values are truncated to whole milliseconds, and because mm is
     * minute-of-hour, an hour or more wraps around.
     */
    private val timeFormat = SimpleDateFormat("mm:ss.S", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }

    var frameView: WatermarkCropView? = null
    private lateinit var animatorSet: AnimatorSet

    var startTime = 0f //裁剪开始时间
    var dragTime = 0f //拖拽的位置时间
    var endTime = 0f //裁剪结束时间
    /**
     * The video length in milliseconds from the DURATION extra, or 0 if the extra is missing.
     */
    private var duration: Long = 0
    lateinit var srcFile: String
    lateinit var targetFile: String
    /**
     * Pixel position of playback on the track; the progress loop writes it and only logs it.
     */
    var framePositionX = 0f
    private lateinit var mHandler: RxFFmpegHand
    override fun onDestroy() {
        super.onDestroy()
    }

    public override fun onResume() {
        super.onResume()
        // onComplete moves on only while the screen is resumed. A cut that finished or failed
        // while it was not resumed is handled here instead, as long as the rewarded flag is still
        // set.
        if (isRewarded()) {
            if (mHandler.handleComplete) {
                setRewarded(false)
                dismissAllDialogs()
                EditFinishActivity.launch(this, targetFile)
            }
        }
        if (isRewarded()){
            if (mHandler.error) {
                setRewarded(false)
                onError("")
            }
        }
    }

    override fun onBackPressed() {
        showCancelDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTransparentStatusBar(this)
        setContentView(R.layout.activity_cut_video)
        StatsReporter.reportEvent("video_time_cut")
        screenWidth = ScreenUtil.getScreenWidth(this)
        ScreenUtil.getScreenHeight(this)
        val statusBarHeight = UIUtils.getStatusBarHeight(this)
        val params = findViewById<RelativeLayout>(R.id.cut_layout_title).layoutParams as ConstraintLayout.LayoutParams
        // The status bar was made transparent, so the title bar is pushed down by the bar's
        // height.
        params.topMargin = statusBarHeight.toInt()
        findViewById<RelativeLayout>(R.id.cut_layout_title).requestLayout()


        //传入的视频路径
        val videoPath = intent.getStringExtra("SRC_PATH")
        // Both extras come from launch. prepareVideo reads srcFile, so SRC_PATH must be present.
        if (videoPath != null) {
            srcFile = videoPath
            LogUtils.i("src file = $srcFile")
        }

        duration = intent.getLongExtra("DURATION", 0)
        mHandler = RxFFmpegHand(this)
        ivBg = findViewById(R.id.cut_iv_bg)
        videoView = findViewById(R.id.cut_video_view)
        tvTime = findViewById(R.id.cut_video_tv_time)
        tvTotalTime = findViewById(R.id.cut_video_tv_total_time)
        ctvStart = findViewById(R.id.cut_video_ctv_start)
        ctvFrame = findViewById(R.id.cut_video_ctv_frame)
        ctvEnd = findViewById(R.id.cut_video_ctv_end)

        //点击关闭
        findViewById<TextView>(R.id.cut_video_tv_cancel).setOnClickListener {
            showCancelDialog()
        }
        // Tapping the video shows or hides the play checkbox.
        findViewById<MyVideo>(R.id.cut_video_view).setOnClickListener {
            val checkBox = findViewById<CheckBox>(R.id.cut_video_cb_play)
            if (checkBox.visibility == View.GONE) {
                checkBox.visibility = View.VISIBLE
            } else {
                checkBox.visibility = View.GONE
            }
        }
        findViewById<ImageView>(R.id.cut_iv_back).setOnClickListener { v: View? -> showCancelDialog() }

        //点击进入下一级编辑页面
        findViewById<TextView>(R.id.cut_video_tv_next).setOnClickListener {
            StatsReporter.reportEventPair("handle_start", "name", "视频时长裁剪")

            // The cut is wrapped in a Runnable and passed to runWithAd instead of running here.
            // targetFile is assigned before the command starts, so onComplete and onResume can use
            // it. The command gets startTime and the selected length endTime − startTime as whole
            // milliseconds.
            Runnable{
                LogUtils.i("execute src file = $srcFile")
                val suffix = FileUtil.getFileSuffix(srcFile)
                targetFile = createOutputPath(suffix)
                LogUtils.i("targetFile=$targetFile")
                mHandler.executeFFmpegCmd(
                    FFmpegUtil.cutVideo(
                        srcFile,
                        getVideoWidth(), startTime.toInt(),
                        (endTime - startTime).toInt(),
                        targetFile
                    )
                )
            }.apply {
               runWithAd(this)
            }
        }
        //点击播放监听
        findViewById<CheckBox>(R.id.cut_video_cb_play).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                startPlayback()
            } else {
                pausePlayback(false, false)
            }
        }
        prepareVideo()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            // While the first-run guide is visible, the first touch-down is consumed: it stops the
            // arrow animation and hides both guide views. animatorSet is assigned by
            // startArrowAnimation, which showGuideIfFirstTime runs when it shows these views.
            if (findViewById<View>(R.id.iv_guide_view_anim).visibility == View.VISIBLE || findViewById<View>(
                    R.id.iv_guide_view
                ).visibility == View.VISIBLE
            ) {
                animatorSet.cancel()
                findViewById<View>(R.id.iv_guide_view_anim).visibility = View.GONE
                findViewById<View>(R.id.iv_guide_view).visibility = View.GONE
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun prepareVideo() {
        showAdDialog()
        // The same string is parsed as a URI for the player and wrapped as a File for Glide.
        val src = Uri.parse(srcFile)
        readVideoSize(srcFile)
        Glide.with(AppEnv.getInstance().context)
            .asBitmap()
            .load(Uri.fromFile(File(srcFile)))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    BitmapUtil.doBlur(resource, 50, true)
                    ivBg.setImageBitmap(resource)
                    // The player and the frame slider are set up only after the blurred background
                    // bitmap arrives; a failed image load closes the screen with a message.
                    setupPlayer(src)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) = closeOnLoadFailure(R.string.msg_cannot_open_file)
            })
        // The first selection is the whole video, from 0 to duration. It is set after the image
        // request is made, not in its callback.
        startTime = 0f
        endTime = duration.toFloat()
        loadFrameThumbnails()
        LogUtils.i("prepare end TIME = $endTime")
    }

    private fun setupPlayer(src: Uri) {
        try {
            val params = videoView.layoutParams as ConstraintLayout.LayoutParams
            // ConstraintLayout sizes the video view to the source's aspect ratio, for example
            // "1920:1080".
            params.dimensionRatio = getVideoWidth().toString() + ":" + getVideoHeight().toString()
            videoView.requestLayout()
            // Playback starts once the player is prepared, from dragTime, which is 0 at first.
            videoView.setOnPreparedListener { mp: MediaPlayer? -> startPlayback() }
            videoView.setVideoURI(src)
            // This completes startPlayback and seekToPosition. A seek made with needPlay set
            // starts the player and the progress loop; any other seek stays paused and shows the
            // unchecked play box.
            videoView.setSeekCompleteListener(object : MyVideo.SeekCompleteListener {
                override fun onSeekComplete() {
                    if (needPlay) {
                        videoView.start()
                        videoView.post(progressRunnable)
                        LogUtils.i("needPlay seekComplete currentPosition = " + videoView.currentPosition)
                    } else {
                        videoView.pause()
                        val checkBox = findViewById<CheckBox>(R.id.cut_video_cb_play)
                        checkBox.isChecked = false
                        checkBox.visibility = View.VISIBLE
                        LogUtils.i("seekComplete currentPosition = " + videoView.currentPosition)
                    }
                }
            })
            videoView.setOnCompletionListener { mp: MediaPlayer? ->
                LogUtils.i("video complete")
                val checkBox = findViewById<CheckBox>(R.id.cut_video_cb_play)
                checkBox.isChecked = false
                checkBox.visibility = View.VISIBLE
                // The next play then starts at the trim start instead of the end of the file.
                dragTime = startTime
            }
            // Both labels start at the full duration, which matches the whole-video selection;
            // updateTrimHandle later puts the selected length in tvTime.
            val totalTime = "/" + timeFormat.format(duration)
            tvTime.text = timeFormat.format(duration)
            tvTotalTime.text = totalTime
            addFrameSlider()
            dismissAllDialogs()
        } catch (e: Exception) {
            // Any exception while configuring the player closes the screen with a message.
            ToastUtils.showShort(getString(R.string.msg_cannot_open_file))
            dismissAllDialogs()
            finish()
        }
    }

    private fun addFrameSlider() {
        frameView = WatermarkCropView(this)
        // Zero sizes with constraints on both sides give the crop view the strip's height and the
        // parent's width minus the same 20 dp side margins as the strip, so x offsets on both line
        // up.
        val params = ConstraintLayout.LayoutParams(0, 0)
        params.topToTop = R.id.cut_video_frame
        params.bottomToBottom = R.id.cut_video_frame
        params.leftToLeft = ConstraintSet.PARENT_ID
        params.rightToRight = ConstraintSet.PARENT_ID
        params.leftMargin = frameMargin / 2
        params.rightMargin = frameMargin / 2
        frameView?.let { frame ->
            frame.setListener(object : WatermarkCropView.CutListener {
                override fun onCutFinished() {
                    ctvStart.visibility = View.GONE
                    ctvEnd.visibility = View.GONE
                }

                // Moving a handle unchecks play, which pauses through the checkbox listener. It
                // then recomputes the bounds and seeks to the edge that moved.
                override fun onCutChanged(newLeft: Float, newRight: Float, changeLeft: Boolean) {
                    findViewById<CheckBox>(R.id.cut_video_cb_play).isChecked = false
                    updateTrimHandle(newLeft, newRight, changeLeft)
                    if (changeLeft) {
                        seekToPosition(startTime.toInt())
                    } else {
                        seekToPosition(endTime.toInt())
                    }
                }
            })
            frame.setFrameListener(object : WatermarkCropView.FrameListener {
                override fun onFrameReleased() {
                    ctvFrame.visibility = View.GONE
                }

                // Dragging the marker sets dragTime and seeks there, so the next play starts from
                // the marker.
                override fun onFrameMoved(newX: Float, right: Float) {
                    updateFrameDrag(newX, right)
                    seekToPosition(dragTime.toInt())
                }
            })
            // This passes screen pixels per second of video; for example, 1080 px for a 60000 ms
            // video gives 18.
            frame.setLimitDis(ScreenUtil.getScreenWidth(this) / (duration / 1000f))
            findViewById<ConstraintLayout>(R.id.video_cut_layout_container).addView(frame, params)
            // This waits for the first layout because the progress loop needs the crop view's
            // measured width.
            frame.viewTreeObserver.addOnGlobalLayoutListener(PlaybackTrackListener(frame, this, params))
        }
    }


    /**
     * 显示新手引导
     */
    fun showGuideIfFirstTime() {
        // After markDone, beenDone reports the tag as done, so the guide appears only on the first
        // entry.
        if (!Once.beenDone(0, "FIRS_IN_CUTEVIDEO")) {
            findViewById<View>(R.id.iv_guide_view_anim).visibility = View.VISIBLE
            findViewById<View>(R.id.iv_guide_view).visibility = View.VISIBLE
            startArrowAnimation(findViewById(R.id.iv_guide_view_anim))
            Once.markDone("FIRS_IN_CUTEVIDEO")
        }
    }

    private fun seekToPosition(position: Int) {
        // Pausing first clears needPlay, so onSeekComplete leaves the player paused on the new
        // frame.
        pausePlayback(true, false)
        videoView.seekTo(position)
    }

    /**
     * 加载缩略图
     */
    private fun loadFrameThumbnails() {
        // The strip is cleared first so that a repeated call does not add a second set of
        // thumbnails.
        findViewById<LinearLayout>(R.id.cut_video_frame).removeAllViews()
        // Thumbnails are taken at i × (duration / 10) ms for i = 1..10 and converted to
        // microseconds for Glide's frame option. Example: 60000 ms gives n = 6000 and frames at 6
        // s, 12 s … 60 s. Integer division drops any remainder.
        val n = duration / 10
        val imageHeight = DensityUtils.dp2px(60f)
        for (i in 1..10) {
            val iv = ImageView(this)
            val lp = LinearLayout.LayoutParams(0, imageHeight)
            lp.weight = 1f
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            iv.layoutParams = lp
            loadFrameImage(i * n * 1000, iv)
            findViewById<LinearLayout>(R.id.cut_video_frame).addView(iv)
        }
        findViewById<LinearLayout>(R.id.cut_video_frame).requestLayout()
        findViewById<LinearLayout>(R.id.cut_video_frame).measure(0, 0)
        val params = findViewById<LinearLayout>(R.id.cut_video_frame).layoutParams as ConstraintLayout.LayoutParams
        params.leftMargin = frameMargin / 2
        params.rightMargin = frameMargin / 2
    }

    private fun loadFrameImage(frameTime: Long, iv: ImageView) {
        val requestOptions = RequestOptions().frame(frameTime)
        Glide.with(this).asBitmap()
            .centerCrop()
            .load(srcFile)
            .apply(requestOptions)
            .into(iv)
    }


    /**
     * 修改裁剪的刻度
     */
    @SuppressLint("SetTextI18n")
    private fun updateTrimHandle(newLeft: Float, newRight: Float, changeLeft: Boolean) {
        // Time is the handle offset divided by the track width, times duration. Example: a 1080 px
        // screen with 20 dp = 60 px gives a 960 px track, so newLeft 240 gives 0.25, which is
        // 15000 ms of a 60000 ms video.
        val start = newLeft / (screenWidth - ScreenUtil.dp2px(20) * 2)
        LogUtils.i("startRatio = $start")
        val startTimeTemp = start * duration
        LogUtils.i("startTimeTemp = $startTimeTemp")
        // Each call changes one edge: the start if changeLeft is set and the value differs,
        // otherwise the end if it differs. A changed edge gets its time label placed over its
        // handle and shown.
        if (startTime != startTimeTemp && changeLeft) {
            startTime = startTimeTemp
            val leftTimeStr = timeFormat.format(startTime)
            ctvStart.setTime(leftTimeStr)
            ctvStart.setX(newLeft + frameMargin / 2 - ctvStart.measuredWidth / 2 + frameMargin / 4)
            ctvStart.visibility = View.VISIBLE
        } else {
            val end = newRight / (screenWidth - ScreenUtil.dp2px(20) * 2)
            LogUtils.i("endRatio = $end")
            val endTimeTemp = end * duration
            LogUtils.i("endTimeTemp = $endTimeTemp")
            if (endTime != endTimeTemp) {
                endTime = endTimeTemp
                val rightTimeStr = timeFormat.format(endTime)
                ctvEnd.setTime(rightTimeStr)
                ctvEnd.setX(newRight - ctvEnd.measuredWidth / 2 + frameMargin / 4)
                ctvEnd.visibility = View.VISIBLE
            }
        }
        // After any handle move, dragTime goes back to the start, tvTime shows the selected
        // length, and the player seeks to the start frame.
        dragTime = startTime
        val time = timeFormat.format(endTime - startTime)
        tvTime.text = time
        videoView.seekTo(dragTime.toInt())
    }

    @SuppressLint()
    private fun updateFrameDrag(frameX: Float, right: Float) {
        // This uses the same pixel-to-time mapping as updateTrimHandle.
        val drag = frameX / (screenWidth - ScreenUtil.dp2px(20) * 2) * duration
        if (dragTime != drag) {
            dragTime = drag
            val dragTimeStr = timeFormat.format(dragTime)
            ctvFrame.setTime(dragTimeStr)
            ctvFrame.setX(frameX - ctvFrame.measuredWidth / 2 + ScreenUtil.dp2px(20))
            ctvFrame.visibility = View.VISIBLE
        }
        LogUtils.i("dragTime = $dragTime")
    }

    /**
     * 暂停播放
     */
    private fun pausePlayback(animation: Boolean, direction: Boolean) {
        // This stops the progress loop: the pending tick is removed, and any tick that still runs
        // sees needPlay false and does not re-post.
        needPlay = false
        videoView.pause()
        videoView.removeCallbacks(progressRunnable)
        val checkBox = findViewById<CheckBox>(R.id.cut_video_cb_play)
        // If the box was checked, this fires its listener, which calls this method once more; that
        // second call finds the box already unchecked, so nothing fires again.
        checkBox.isChecked = false
    }

    private fun startPlayback() {
        // Playback does not start here; onSeekComplete sees needPlay and starts the player and the
        // loop.
        needPlay = true
        LogUtils.i("needPlay = " + needPlay + " ,startTime = " + startTime + " ,dragTime = " + dragTime + ", endTime = " + endTime)
        videoView.seekTo(dragTime.toInt())
    }

    private fun startArrowAnimation(animView: View) {
        // The guide arrow swings between 0 and −100 px horizontally, 400 ms each way, until
        // dispatchTouchEvent cancels the set.
        val animator = ObjectAnimator.ofFloat(animView, "translationX", *floatArrayOf(0f, -100f))
        animator.repeatMode = ValueAnimator.REVERSE
        animator.repeatCount = ValueAnimator.INFINITE
        animatorSet = AnimatorSet()
        animatorSet.playTogether(animator)
        animatorSet.duration = 400
        animatorSet.start()
    }

    override fun onBegin() {
        showLoadingDialog()
    }

    override fun onProgress(progress: Int, progressTime: Int) {
        updateProgress(progress)
    }

    override fun onError(s: String?) {
        setRewarded(false)
        ToastUtils.showShort("视频文件已损坏，请尝试更换其他视频！")
        dismissAllDialogs()
    }

    override fun onComplete() {

        StatsReporter.reportEventPair("handle_success", "name", "视频时长裁剪")
        // Moves on only while resumed; otherwise onResume completes the hand-off later.
        if (lifecycle.currentState === Lifecycle.State.RESUMED) {
            setRewarded(false)
            dismissAllDialogs()
            EditFinishActivity.launch(this, targetFile)
        }
    }

    override fun onContinue() {}

    override fun onPause() {
        // Pauses the player and drops the pending tick but leaves needPlay unchanged.
        super.onPause()
        videoView.pause()
        videoView.removeCallbacks(progressRunnable)
    }

    private fun showCancelDialog() {
        val messageDialog = MessageDialog(this)
        messageDialog.setListener(object : MessageDialog.OnConfirmListener {
            override fun onConfirm() {
                // Only confirming closes the screen and drops the edit.
                StatsReporter.reportEventPair("handle_cancel", "name", "视频时长裁剪")

                finish()
            }
        })
        messageDialog.show()
        messageDialog.setMessage("确认放弃当前编辑的视频吗？")
        messageDialog.setConfirmText("确认")
    }

    companion object {
        fun launch(context: Context, srcPath: String, duration: Long) {
            // Uses the keys onCreate reads; the duration is in milliseconds.
            val intent = Intent(context, VideoCutActivity::class.java)
            intent.putExtra("SRC_PATH", srcPath)
            intent.putExtra("DURATION", duration)
            context.startActivity(intent)
        }
    }
}
