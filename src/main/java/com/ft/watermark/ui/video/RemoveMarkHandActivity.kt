/*
 * Screen where the user places up to four rectangles over a playing video and has them removed by
 * an FFmpeg command. The activity starts with a source path and a duration. initViews reads them,
 * then loadBackground builds a strip of thumbnails, sizes the player to the video's aspect ratio,
 * starts playback and places a first rectangle. The play box, the scrollable thumbnail strip and
 * progressRunnable share isPlaying and isCompleted to keep playback and the strip in step. Tapping
 * OK maps each rectangle from view pixels to video pixels in removeMark and runs the command on
 * rxFFmpegHand, whose callbacks are this activity's listener methods and lead to
 * EditFinishActivity with targetFile.
 */
package com.ft.watermark.ui.video

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ft.watermark.R
import com.ft.watermark.handler.RxFFmpegHand
import com.ft.watermark.model.MarkRect
import com.ft.watermark.utils.BitmapUtil
import com.ft.watermark.utils.FFmpegUtil
import com.ft.watermark.utils.FileUtil
import com.ft.watermark.utils.LogUtils
import com.ft.watermark.utils.ScreenUtil
import com.ft.watermark.utils.StatusBarUtils
import com.ft.watermark.utils.ToastUtils
import com.ft.watermark.utils.UIUtils
import com.ft.watermark.widget.MarkRectLayout
import com.ft.watermark.widget.MyVideo
import com.ft.watermark.widget.ProgressHorizontalScrollView

import app.util.DensityUtils
import app.util.StatsReporter
import app.core.AppEnv
import app.base2.RecordActivity
import app.dialog2.MessageDialog
import watermark.crop.VideoMarkView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import jonathanfinerty.once.Once

/**
 * The activity is also the status listener of rxFFmpegHand, so the overridden onBegin, onProgress,
 * onError and onComplete below are driven by the removal command.
 */
class RemoveMarkHandActivity : RecordActivity(), RxFFmpegHand.OnStatusChangedListener {


    private lateinit var rxFFmpegHand: RxFFmpegHand

    /**
     * Number of thumbnails in the strip. loadFrames replaces the default with the whole seconds of
     * duration, and frameSize * frameCount is the scroll range that maps onto the full video.
     */
    private var frameCount = 10
    /**
     * Thumbnail edge in pixels, set to 60dp by loadFrames.
     */
    private var frameSize = 0

    private lateinit var videoView: MyVideo

    private lateinit var svFrames: ProgressHorizontalScrollView

    /**
     * Assigned from the SRC_PATH extra just before loadBackground runs.
     */
    private lateinit var srcFile: String

    /**
     * Assigned in removeMark before the command starts; onComplete and onResume pass it on to
     * EditFinishActivity.
     */
    private lateinit var targetFile: String

    /**
     * Rectangles currently on screen, in the order they were added. addMarkRect caps the list at
     * four, and each view's close listener removes its own entry.
     */
    private val markViews = ArrayList<VideoMarkView>()

    companion object {

        const val SRC_PATH = "SRC_PATH"
        const val DURATION = "DURATION"

        // Puts the path and the duration in milliseconds into the extras that initViews reads.
        fun start(context: Context, srcPath: String, duration: Long) {
            val intent = Intent(context, RemoveMarkHandActivity::class.java)
            intent.putExtra(SRC_PATH, srcPath)
            intent.putExtra(DURATION, duration)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remove_mark_hand)
        StatusBarUtils.setTransparentStatusBar(this)
        StatsReporter.reportEvent("remove_mark_by_hand")
        // The status bar is made transparent, so the title bar is pushed down by the status bar
        // height to stay below it.
        val statusBarHeight = UIUtils.getStatusBarHeight(this)
        val toolBarLayoutParams = findViewById<RelativeLayout>(R.id.remove_mark_layout_title).layoutParams as ConstraintLayout.LayoutParams
        toolBarLayoutParams.topMargin = statusBarHeight.toInt()
        findViewById<RelativeLayout>(R.id.remove_mark_layout_title).requestLayout()

        // Created before initViews with this activity as its listener, so the OK handler and
        // onResume can use it.
        rxFFmpegHand = RxFFmpegHand(this)
        initViews()

        showGuide()
    }

    override fun onBackPressed() {
        confirmExit()
    }

    /**
     * Progress values of zero or below are shown as 0.
     */
    override fun onProgress(progress: Int, progressTime: Int) {
        if (progress > 0) {
            updateProgress(progress)
        } else {
            updateProgress(0)
        }
    }

    override fun onBegin() {
        showLoadingDialog()
    }

    /**
     * Also reached from onResume, with an empty message, when the command failed while the screen
     * was not resumed. It clears the rewarded state and closes dialogs.
     */
    override fun onError(message: String) {
        setRewarded(false)
        ToastUtils.showShort("视频文件已损坏，请尝试更换其他视频！")
        dismissAllDialogs()
    }

    override fun onContinue() {

    }

    /**
     * Navigation happens only while the screen is resumed; otherwise onResume does it by checking
     * rxFFmpegHand.handleComplete. The rectangles are cleared, so coming back here starts with
     * none.
     */
    override fun onComplete() {
        StatsReporter.reportEventPair("handle_success", "name", "视频手动去水印")
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            setRewarded(false)
            dismissAllDialogs()
            findViewById<MarkRectLayout>(R.id.remove_mark_layout_marks).removeAllViews()
            markViews.clear()
            EditFinishActivity.launcher.launch(this, targetFile)
        }
    }

    override fun onDestroy() {
        // Stops the 40 ms repost loop of progressRunnable once the screen is destroyed.
        videoView.removeCallbacks(progressRunnable)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Clearing isPlaying also keeps progressRunnable from posting itself again.
        videoView.pause()
        isPlaying = false
    }

    override fun onResume() {
        super.onResume()
        // Handles command results that arrived while the screen was not resumed. Each branch runs
        // only while isRewarded() is true and clears that state first.
        if (isRewarded()) {
            if (rxFFmpegHand.handleComplete) {
                setRewarded(false)
                dismissAllDialogs()
                EditFinishActivity.launcher.launch(this, targetFile)
            }
        }

        if (isRewarded()) {
            if (rxFFmpegHand.error) {
                setRewarded(false)
                onError("")
            }
        }

    }

    /**
     * The back key, the cancel button and the title bar back icon all come here. Only the dialog's
     * confirm button finishes the activity.
     */
    private fun confirmExit() {
        val dialog = MessageDialog(this)
        dialog.setListener(object : MessageDialog.OnConfirmListener {
            override fun onConfirm() {
                StatsReporter.reportEventPair("handle_cancel", "name", "视频手动去水印")
                finish()
            }
        })
        dialog.show()
        dialog.setMessage("确认放弃当前编辑的视频吗？")
        dialog.setConfirmText("确认")
    }

    private fun initViews() {
        videoView = findViewById(R.id.remove_mark_video_view)
        svFrames = findViewById(R.id.remove_mark_sv_progress)
        val markLayout = findViewById<MarkRectLayout>(R.id.remove_mark_layout_marks)
        markLayout.setOnPointListener(object : MarkRectLayout.OnPointListener {
            override fun onPoint(x: Float, y: Float) {
                addMarkRect(x, y)
            }

        })

        // Read before loadBackground, because loadFrames derives the thumbnail count from it; a
        // missing extra gives 0.
        duration = this.intent.getLongExtra(DURATION, 0L)
        // Without SRC_PATH nothing is loaded and srcFile stays unset.
        this.intent.getStringExtra(SRC_PATH)?.let {
            srcFile = it
            loadBackground()
        }

        val cbPlay = findViewById<CheckBox>(R.id.remove_mark_cb_play)
        cbPlay.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                isPlaying = true
                if (isCompleted) {
                    videoView.seekTo(0)
                } else {
                    videoView.start()
                    videoView.post(progressRunnable)
                }
            } else {
                videoView.pause()
                isPlaying = false
            }
        }
        findViewById<TextView>(R.id.mark_hand_tv_ok).setOnClickListener {
            StatsReporter.reportEventPair("handle_start", "name", "视频手动去水印")
            // removeMark is not called directly but passed to runWithAd as a Runnable.
            runWithAd(Runnable { removeMark() })
        }
        findViewById<TextView>(R.id.mark_hand_tv_cancel).setOnClickListener {
            confirmExit()
        }

        findViewById<ImageView>(R.id.title_bar_iv_back).setOnClickListener {
            confirmExit()
        }
    }

    private fun showGuide() {
        // The guide overlay stays until it is tapped once. Marking MARK_GUIDE done keeps it hidden
        // on later visits.
        if (Once.beenDone(0, "MARK_GUIDE").not()) {
            findViewById<ConstraintLayout>(R.id.remove_mark_layout_guide).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.remove_mark_layout_guide).setOnClickListener {
                findViewById<ConstraintLayout>(R.id.remove_mark_layout_guide).visibility = View.GONE
                Once.markDone("MARK_GUIDE")
            }

        }
    }

    private fun removeMark() {
        val markList = ArrayList<MarkRect>()
        // An empty list stops here with a toast, so no command is built.
        if (markViews.size == 0) {
            ToastUtils.showShort("请先添加水印区域")
            return
        }
        // Map each on-screen rectangle to video pixels, kept inside the frame
        for (rectView in markViews) {
            // The ratio converts view pixels to video pixels: with mWidth 540 and a video width of
            // 1080 the ratio is 0.5, so a left edge of 100 becomes x 200.
            val ratio: Float = rectView.mWidth / getVideoWidth()
            val rectF = rectView.currentRect
            val markRect = MarkRect()
            markRect.x = (rectF.left / ratio).toInt()
            // An edge at 0 is moved to 1, and an edge at or past the frame is moved to the size
            // minus 1. For example, a left edge of 0 gives x 1.
            if (markRect.x == 0) {
                markRect.x = 1
            } else if (markRect.x >= getVideoWidth()) {
                markRect.x = getVideoWidth() - 1
            }
            markRect.y = (rectF.top / ratio).toInt()
            if (markRect.y == 0) {
                markRect.y = 1
            } else if (markRect.y >= getVideoHeight()) {
                markRect.y = getVideoHeight() - 1
            }

            markRect.width = (rectF.width() / ratio).toInt()
            if (markRect.width >= getVideoWidth()) {
                markRect.width = getVideoWidth()
            }
            // The width is capped so the box ends before the right edge. With video width 1080, x
            // 900 and width 300, 900 + 300 >= 1080 gives a width of 1080 - 900 - 1 = 179.
            if (markRect.width + markRect.x >= getVideoWidth()) {
                markRect.width = getVideoWidth() - markRect.x - 1
            }


            // The height follows the same two rules against getVideoHeight().
            markRect.height = (rectF.height() / ratio).toInt()
            if (markRect.height >= getVideoHeight())
                markRect.height = getVideoHeight()
            if (markRect.height + markRect.y >= getVideoHeight()) {
                markRect.height = getVideoHeight() - markRect.y - 1
            }



            markList.add(markRect)

        }


        // The output keeps the source file's suffix, and createOutputPath builds the new path from
        // it.
        val suffix = FileUtil.getFileSuffix(srcFile)
        targetFile = createOutputPath(suffix)

        val cmd = FFmpegUtil.removeMark(srcFile, getVideoWidth(), markList, targetFile)
        val ffmpegHandle = RxFFmpegHand(object : RxFFmpegHand.OnStatusChangedListener {
            override fun onContinue() {
            }

            override fun onProgress(progress: Int, progressTime: Int) {
                if (progress > 0) {
                    updateProgress(progress)
                } else {
                    updateProgress(0)
                }
            }

            override fun onBegin() {
                showLoadingDialog()
            }

            override fun onError(message: String) {
                ToastUtils.showShort("视频文件已损坏，请尝试更换其他视频！")
                dismissAllDialogs()
            }

            override fun onComplete() {

            }
        })
        // The command runs on rxFFmpegHand, whose listener is this activity, so progress and
        // completion arrive in the overrides above.
        rxFFmpegHand.executeFFmpegCmd(cmd)
    }

    private fun loadBackground() {

        // The same path is parsed as a URI for the player and wrapped in a file URI for Glide.
        val videoUri = Uri.parse(srcFile)

        // The dialog shown here is closed by dismissAllDialogs once the bitmap arrives.
        showAdDialog()
        loadFrames(videoUri)
        // getVideoWidth() and getVideoHeight() are first read inside the Glide callback, after
        // this call.
        readVideoSize(srcFile)
        Glide.with(AppEnv.getInstance().context).asBitmap().load(Uri.fromFile(File(srcFile)))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The bitmap is passed to doBlur and then shown as the backdrop.
                    BitmapUtil.doBlur(resource, 25, true)
                    findViewById<ImageView>(R.id.remove_mark_iv_bg).setImageBitmap(resource)

                    // The ratio string is width:height, for example "1920:1080", so the player
                    // keeps the video's proportions.
                    findViewById<MyVideo>(R.id.remove_mark_video_view).layoutParams.let {
                        (it as ConstraintLayout.LayoutParams).dimensionRatio = "${getVideoWidth()}:${getVideoHeight()}"
                    }
                    findViewById<MyVideo>(R.id.remove_mark_video_view).requestLayout()
                    videoView.setVideoURI(videoUri)
                    setupPlayer()
                    // A first rectangle is placed at (0, 0) once the player is set up.
                    addMarkRect(0f, 0f)
                    dismissAllDialogs()
                }

                // If the bitmap cannot be loaded, the screen closes through closeOnLoadFailure.
                override fun onLoadFailed(errorDrawable: Drawable?) = closeOnLoadFailure(R.string.msg_cannot_open_file)

            })

    }

    private fun setupPlayer() {
        // Playback is started here and again in onPrepared, which also starts progressRunnable.
        videoView.start()
        isPlaying = true
        isCompleted = false

        videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                videoView.start()
                isPlaying = true
                videoView.post(progressRunnable)
            }
        })
        videoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            // isCompleted makes the next check of the play box seek to 0. Unchecking the box runs
            // its listener, which pauses and clears isPlaying.
            override fun onCompletion(mp: MediaPlayer?) {
                isCompleted = true
                videoView.start()
                val cbPlay = findViewById<CheckBox>(R.id.remove_mark_cb_play)
                cbPlay.isChecked = false
            }
        })

        videoView.setSeekCompleteListener(object : MyVideo.SeekCompleteListener {
            // Restarts only when isPlaying is true, so a seek made after a drag has unchecked the
            // box leaves the video paused.
            override fun onSeekComplete() {
                if (isPlaying) {
                    videoView.start()
                    videoView.post(progressRunnable)
                    isCompleted = false
                }
            }
        })


        svFrames.setListener(object : ProgressHorizontalScrollView.OnScrollListener {
            override fun onScroll(scrollX: Int) {
                // The scroll offset maps linearly onto the video. With frameSize 180 and
                // frameCount 10, scrollX 900 gives progress 0.5, which is time 5000 for a 10000 ms
                // video.
                val progress = scrollX.toFloat() / (frameSize * frameCount)
                val time = (progress * videoView.duration).toInt()

                // Only a user drag seeks, and unchecking the box first pauses playback. Scrolls
                // made by progressRunnable only update the label.
                if (svFrames.isUserScrolling) {
                    val cbPlay = findViewById<CheckBox>(R.id.remove_mark_cb_play)
                    cbPlay.isChecked = false
                    videoView.seekTo(time)
                }

                // time is capped at the duration, so overscroll never shows a later time.
                val targetStamp = if (time >= videoView.duration) {
                    videoView.duration
                } else {
                    time
                }
                val text = "${timeFormat.format(targetStamp)}/${timeFormat.format(videoView.duration)}"
                val tvPoint = findViewById<TextView>(R.id.mark_hand_tv_point)
                tvPoint.text = text
            }
        })
    }

    /**
     * Formats milliseconds as minutes and seconds. UTC keeps the local offset out of the result,
     * and the single S prints the raw millisecond count, so 65300 gives 01:05.300.
     */
    private val timeFormat = SimpleDateFormat("mm:ss.S", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }

    // Keeps the frame strip in step with playback while the user is not scrolling it
    private val progressRunnable = object : Runnable {
        // Converts the position to a scroll offset: 5000 ms of 10000 with frameSize 180 and
        // frameCount 10 gives 900. The runnable reposts itself every 40 ms only while isPlaying,
        // so pausing ends the loop.
        override fun run() {
            val position = videoView.currentPosition
            if (svFrames.isUserScrolling.not()) {
                val offset = position.toFloat() / videoView.duration * (frameSize * frameCount)

                svFrames.smoothScrollTo(offset.toInt(), 0)
            }
            if (isPlaying) {
                videoView.postDelayed(this, 40)
            }
        }
    }

    private fun addMarkRect(x: Float, y: Float) {
        // A fifth rectangle is refused with a toast.
        if (markViews.size == 4) {
            ToastUtils.showShort("最多选择4个区域")
            return
        }
        // x and y are the tapped point, or (0, 0) for the first rectangle placed by
        // loadBackground.
        val markView = VideoMarkView(this, x, y)
        // Each mark view covers the whole mark layout.
        markView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        markView.setListener(object : VideoMarkView.CloseListener {
            // Closing removes the view from both the layout and markViews, so removeMark no longer
            // sees it.
            override fun onClose() {
                findViewById<MarkRectLayout>(R.id.remove_mark_layout_marks).removeView(markView)
                markViews.remove(markView)

                findViewById<MarkRectLayout>(R.id.remove_mark_layout_marks).requestLayout()

            }
        })
        findViewById<MarkRectLayout>(R.id.remove_mark_layout_marks).addView(markView)
        markViews.add(markView)
    }

    /**
     * Video length in milliseconds from the DURATION extra; it is 0 when the extra is absent.
     */
    private var duration = 0L

    private fun loadFrames(videoUri: Uri) {

        frameSize = DensityUtils.dp2px(60f)


        try {
            LogUtils.i("duration = $duration")

            // One thumbnail per whole second: 10500 ms gives 10 thumbnails spaced timeSlice = 1050
            // ms apart.
            frameCount = (duration / 1000).toInt()

            val timeSlice = (duration.toFloat() / frameCount).toInt()
            findViewById<LinearLayout>(R.id.remove_mark_frame).removeAllViews()

            // Blank views of half the screen width pad both ends, so the first and last thumbnails
            // can scroll to the middle of the screen.
            val blankContent = View(this)
            val blankContent2 = View(this)
            val blankWidth = (ScreenUtil.getScreenWidth(this)) / 2
            frameSize = DensityUtils.dp2px(60f)

            val blankParams = ViewGroup.LayoutParams(blankWidth, frameSize)
            findViewById<LinearLayout>(R.id.remove_mark_frame).addView(blankContent, blankParams)


            // Starting at 1 puts the last thumbnail at the full duration and none at 0. With
            // frameCount 0 the loop adds nothing.
            for (i in 1..frameCount) {


                // Glide's frame option takes microseconds, hence the factor 1000: i = 2 with
                // timeSlice 1050 gives 2100000.
                val frameTimeStamp = i * timeSlice * 1000L
                LogUtils.i("frameTimeStamp = $frameTimeStamp")


                val image = ImageView(this).apply {

                    val params = LinearLayout.LayoutParams(frameSize, frameSize)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    layoutParams = params
                    setBackgroundColor(Color.BLACK)

                }
                findViewById<LinearLayout>(R.id.remove_mark_frame).addView(image)

                loadFrameInto(frameTimeStamp, image)
            }

            findViewById<LinearLayout>(R.id.remove_mark_frame).addView(blankContent2, blankParams)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(getString(R.string.no_permission_tips))
            finish()
        }


    }

    private fun loadFrameInto(frameTimeStamp: Long, image: ImageView) {
        // Each thumbnail is decoded from srcFile at the given time and center-cropped into its
        // square view.
        val requestOptions = RequestOptions().frame(frameTimeStamp)
        Glide.with(this).asBitmap().centerCrop().load(srcFile).apply(requestOptions).into(image)
    }

    /**
     * Set when playback reaches the end and cleared after a seek restarts it. While it is set,
     * checking the play box seeks to 0 instead of calling start.
     */
    private var isCompleted = false

    /**
     * Shared by the play box, the seek listener and progressRunnable. While it is false, seeks do
     * not resume playback and the runnable stops reposting.
     */
    private var isPlaying = false

}
