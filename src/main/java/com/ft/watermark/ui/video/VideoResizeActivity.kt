/*
 * Lets the user pick a crop rectangle over a playing video, then crops the source file with
 * FFmpeg. onCreate reads the source path. loadSourceVideo then reads the video size, shows a
 * blurred frame as the background, starts playback and installs the crop overlay chosen by
 * cropMode; three ratio checkboxes swap that overlay. The seek bar and a 50 ms polling runnable
 * keep the controller and the video in step through the shared playing, tracking and wasPlaying
 * flags. On Next, cropVideo maps the overlay rectangle to video pixels and runs the command
 * through RxFFmpegHand. Its callbacks show progress and open the finish screen, and onResume
 * repeats that launch if completion arrived while the activity was not resumed.
 */
package com.ft.watermark.ui.video

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import com.ft.watermark.R
import com.ft.watermark.handler.RxFFmpegHand
import com.ft.watermark.model.MarkRect
import com.ft.watermark.utils.BitmapUtil
import com.ft.watermark.utils.FFmpegUtil
import com.ft.watermark.utils.FileUtil
import com.ft.watermark.utils.ScreenUtil
import com.ft.watermark.utils.StatusBarUtils
import com.ft.watermark.utils.ToastUtils
import com.ft.watermark.utils.UIUtils
import com.ft.watermark.widget.BaseMediaController
import com.ft.watermark.widget.MyVideo

import app.util.StatsReporter
import app.core.AppEnv
import app.base2.RecordActivity
import app.dialog2.MessageDialog
import watermark.crop.CropRectProvider
import watermark.crop.CropView
import watermark.crop.CropView2
import watermark.crop.RatioCropView

import java.io.File

import jonathanfinerty.once.Once

/**
 * 视频裁剪界面
 */

class VideoResizeActivity : RecordActivity(), RxFFmpegHand.OnStatusChangedListener  {

    private lateinit var videoView: MyVideo
    /**
     * The crop overlay currently shown; setupCropView replaces it on every mode change, and
     * cropVideo reads its rectangle.
     */
    private lateinit var cropView: CropRectProvider
    // 10001 自由比例, 10002 1:1, 10003 9:16
    private var cropMode = 10001
    /**
     * True only while the user drags the seek bar, so onProgressChanged seeks only for drags and
     * not for the updater's own progress writes.
     */
    private var tracking = false
    /**
     * Whether the video was playing when a drag began, used to decide whether to resume when the
     * drag ends.
     */
    private var wasPlaying = false
    private lateinit var mediaController: BaseMediaController
    /**
     * Keeps progressUpdater reposting itself; clearing it ends the polling loop after the next
     * run.
     */
    private var playing = false
    private lateinit var srcFile: String//传入的文件路径

    /**
     * Output path chosen in cropVideo and later handed to EditFinishActivity from onComplete or
     * onResume.
     */
    private lateinit var targetFile: String

    /**
     * Assigned only in animateArrow, which runs in the same callback that fills rl_guide_view, so
     * it is set whenever dispatchTouchEvent sees guide children.
     */
    private lateinit var animatorSet: AnimatorSet
    private lateinit var rxFFmpegHand: RxFFmpegHand //FFmpeg命令执行工具

    //进度更新任务
    private val progressUpdater = object : Runnable {
        // Copies the playback position into the controller's seek bar and time label, then reruns
        // every 50 ms for as long as playing stays true.
        override fun run() {
            mediaController.progress = videoView.currentPosition
            mediaController.setPlayTime(videoView.currentPosition)
            if (playing) {
                videoView.postDelayed(this, 50)
            }
        }
    }

    companion object {

        /**
         * The source path travels under the "SRC_PATH" extra, which onCreate reads back into
         * srcFile.
         */
        fun start(context: Context,srcPath : String,duration  : Long) {
            val intent = Intent(context, VideoResizeActivity::class.java)
            intent.putExtra("SRC_PATH",srcPath)
            intent.putExtra("DURATION",duration)
            context.startActivity(intent)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        //拦截首次使用的手势
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            // A non-empty guide overlay means the first-use guide is showing; the first touch-down
            // cancels the arrow animation, removes the guide and consumes the event so it never
            // reaches the crop view.
            if (findViewById<RelativeLayout>(R.id.rl_guide_view).childCount != 0) {
                animatorSet.cancel()
                findViewById<RelativeLayout>(R.id.rl_guide_view).removeAllViews()
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        // Back does not finish directly; only confirming the discard dialog calls finish().
        showDiscardDialog()
    }

    override fun onBegin() {
        showLoadingDialog()
    }

    /**
     * Launches the finish screen only when resumed; otherwise onResume performs the launch once it
     * sees handleComplete.
     */
    override fun onComplete() {
        StatsReporter.reportEventPair("handle_success", "name", "视频尺寸裁剪")
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            setRewarded(false)
            dismissAllDialogs()
            EditFinishActivity.launcher.launch(this, targetFile)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_resize_video)
        //设置透明通知栏
        StatusBarUtils.setTransparentStatusBar(this)
        StatsReporter.reportEvent("video_resize")
        // srcFile is lateinit and only assigned when the extra exists, and loadSourceVideo reads
        // it right after.
        intent.getStringExtra("SRC_PATH")?.let {
            srcFile = it
        }

        //使 标题栏 全屏显示
        val statusBarHeight = UIUtils.getStatusBarHeight(this)
        val layoutParams = findViewById<RelativeLayout>(R.id.resize_layout_title).layoutParams as ConstraintLayout.LayoutParams
        // Pushes the title bar below the transparent status bar, so content can draw under the
        // status bar without being covered.
        layoutParams.topMargin = statusBarHeight.toInt()
        findViewById<RelativeLayout>(R.id.resize_layout_title).requestLayout()

        // Passing this registers the activity as the status listener, so onBegin, onProgress,
        // onComplete and onError receive the FFmpeg results.
        rxFFmpegHand = RxFFmpegHand(this)

        // initViews must run first, because loadSourceVideo and initSeekBar use videoView and
        // mediaController, which it assigns.
        initViews()
        loadSourceVideo()
        initSeekBar()
    }

    override fun onDestroy() {
        // Drops any pending progressUpdater post so it cannot run against a destroyed view.
        videoView.removeCallbacks(progressUpdater)
        super.onDestroy()
    }

    /**
     * The message is ignored; every failure shows the same corrupted-file toast.
     */
    override fun onError(message: String?) {
        setRewarded(false)
        ToastUtils.showShort("视频文件已损坏，请尝试更换其他视频！")
        dismissAllDialogs()
    }

    override fun onPause() {
        super.onPause()
        videoView.pause()
    }

    override fun onProgress(progress: Int, pts: Int) {
        // Non-positive progress values are reported as 0, so the progress display never receives a
        // negative number.
        if (progress > 0) {
            updateProgress(progress)
        } else {
            updateProgress(0)
        }
    }

    override fun onResume() {
        super.onResume()
        // Catches results that arrived while the activity was not resumed: a completed run opens
        // the finish screen, and a failed one is routed through onError.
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
     * 显示放弃编辑弹窗
     */
    private fun showDiscardDialog() {
        MessageDialog(this).apply {
            setListener(object : MessageDialog.OnConfirmListener {
                override fun onConfirm() {
                    StatsReporter.reportEventPair("handle_cancel", "name", "视频尺寸裁剪")
                    finish()
                }
            })
            show()
            setMessage("确认放弃当前编辑的视频吗？")
            setConfirmText("确认")
        }
    }

    /**
     * 初始化View 控件等
     */
    private fun initViews() {
        videoView = findViewById(R.id.resize_video_view)
        mediaController = findViewById(R.id.video_edit_media_controller)
        // Checking starts playback and the polling loop; unchecking clears playing, which stops
        // the loop, and pauses the video. onCompletion and onStopTrackingTouch also uncheck this
        // box to stop playback.
        findViewById<CheckBox>(R.id.resize_cb_play).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                startPlayback()
                videoView.post(progressUpdater)
            } else {
                playing = false
                videoView.pause()
            }
        }

        // The three ratio checkboxes act as a radio group. The checked one disables itself so it
        // cannot be unchecked by a tap, unchecks and re-enables the other two, and moves the
        // indicator image. Unchecking the others fires their listeners, but those act only on
        // isChecked true.
        findViewById<CheckBox>(R.id.resize_cb_free).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<CheckBox>(R.id.resize_cb_free).isEnabled = false

                findViewById<CheckBox>(R.id.resize_cb_11).isChecked = false
                findViewById<CheckBox>(R.id.resize_cb_11).isEnabled = true

                findViewById<ImageView>(R.id.iv_cb_11_checked).visibility = View.INVISIBLE


                findViewById<CheckBox>(R.id.resize_cb_916).isChecked = false
                findViewById<CheckBox>(R.id.resize_cb_916).isEnabled = true

                findViewById<ImageView>(R.id.iv_cb_free_checked).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_cb_11_checked).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.iv_cb_916_checked).visibility = View.INVISIBLE

                // Free-ratio mode; setupCropView maps 10001 to CropView2.
                cropMode = 10001
                setupCropView()
            }
        }

        findViewById<CheckBox>(R.id.resize_cb_11).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<CheckBox>(R.id.resize_cb_11).isEnabled = false

                findViewById<CheckBox>(R.id.resize_cb_free).isChecked = false
                findViewById<CheckBox>(R.id.resize_cb_free).isEnabled = true

                findViewById<CheckBox>(R.id.resize_cb_916).isChecked = false
                findViewById<CheckBox>(R.id.resize_cb_916).isEnabled = true

                findViewById<ImageView>(R.id.iv_cb_free_checked).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.iv_cb_11_checked).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_cb_916_checked).visibility = View.INVISIBLE

                // 1:1 mode; setupCropView maps 10002 to CropView.
                cropMode = 10002
                setupCropView()
            }
        }

        findViewById<CheckBox>(R.id.resize_cb_916).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<CheckBox>(R.id.resize_cb_916).isEnabled = false

                findViewById<CheckBox>(R.id.resize_cb_free).isChecked = false
                findViewById<CheckBox>(R.id.resize_cb_free).isEnabled = true

                findViewById<CheckBox>(R.id.resize_cb_11).isChecked = false
                findViewById<CheckBox>(R.id.resize_cb_11).isEnabled = true

                findViewById<ImageView>(R.id.iv_cb_free_checked).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.iv_cb_11_checked).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.iv_cb_916_checked).visibility = View.VISIBLE

                // 9:16 mode; setupCropView maps 10003 to RatioCropView.
                cropMode = 10003
                setupCropView()
            }
        }

        findViewById<TextView>(R.id.resize_tv_cancel).setOnClickListener {
            showDiscardDialog()
        }

        findViewById<ImageView>(R.id.title_bar_iv_back).setOnClickListener {
            showDiscardDialog()
        }

        findViewById<TextView>(R.id.resize_tv_next).setOnClickListener {
            StatsReporter.reportEventPair("handle_start", "name", "视频尺寸裁剪")
            // cropVideo is passed as the block to runWithAd rather than being called directly.
            runWithAd {
                cropVideo()
            }
        }
    }

    /**
     * 初始化进度条
     */
    private fun initSeekBar() {
        mediaController.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Always refreshes the controller display, whether the change came from the
                // updater or from the user.
                mediaController.updateProgress(progress, mediaController.progressSeekBar.max)
                //如果用户介入才会调整播放位置
                if (tracking && fromUser) {
                    videoView.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                tracking = true
                wasPlaying = videoView.isPlaying
                // Pauses during the drag and clears playing so progressUpdater stops overwriting
                // the thumb position.
                videoView.pause()
                playing = false
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                tracking = false
                // Dropping the thumb at the end rewinds to 0 and unchecks the play box instead of
                // resuming, because wasPlaying is cleared first.
                if (seekBar != null && seekBar.progress == mediaController.max) {
                    wasPlaying = false
                    videoView.seekTo(0)
                    findViewById<CheckBox>(R.id.resize_cb_play).isChecked = false
                }
                if (wasPlaying) {
                    videoView.start()
                    playing = true
                    // Restarts the polling loop, which ended when playing was cleared at drag
                    // start.
                    videoView.post(progressUpdater)
                }
            }
        })
    }

    /**
     * 裁剪视频
     */
    private fun cropVideo() {
        val rectF = cropView.currentRect
        val mark = MarkRect()

        // Ratio between the overlay's width and the video's width; dividing a view coordinate by
        // it gives a video pixel coordinate.
        val scale = cropView.mWidth / getVideoWidth()

        //计算坐标信息
        val x = (rectF.left / scale).toInt().let {
            if (it == 0) {
                1
            } else if (it >= getVideoWidth()) {
                getVideoWidth() - 1
            } else {
                it
            }
        }

        val y = (rectF.top / scale).toInt().let {
            if (it == 0) {
                1
            } else if (it >= getVideoHeight()) {
                getVideoHeight() - 1
            } else {
                it
            }
        }

        // Width is capped at the video width, then shrunk so x + width stays below it: with a 1080
        // width, x = 100 and width 1000, the sum 1100 is too large and width becomes 1080 - 100 -
        // 1 = 979.
        val width = (rectF.width() / scale).toInt().let {
            if (it >= getVideoWidth()) {
                getVideoWidth()
            } else {
                it
            }
        }.let {
            if (it + x >= getVideoWidth()) {
                getVideoWidth() - x - 1
            } else {
                it
            }
        }
        // Height follows the same two clamps against the video height, using y.
        val height = (rectF.height() / scale).toInt().let {
            if (it >= getVideoHeight()) {
                getVideoHeight()
            } else {
                it
            }
        }.let {
            if (it + y >= getVideoHeight()) {
                getVideoHeight() - y - 1
            } else {
                it
            }
        }

        mark.x = x
        mark.y = y
        mark.width = width
        mark.height = height

       // Throws if no suffix can be read from srcFile; the output keeps the source's suffix.
       val suffix = FileUtil.getFileSuffix(srcFile)!!
        targetFile = createOutputPath(suffix)

        val cmd = FFmpegUtil.resizeVideo(srcFile,mark.width,mark.height,mark.x,mark.y, targetFile)

        // Runs asynchronously; outcomes return through the OnStatusChangedListener callbacks
        // above.
        rxFFmpegHand.executeFFmpegCmd(cmd)
    }

    /**
     * 根据不同的模式切换裁剪界面
     */
    private fun setupCropView() {
        // Removes the previous overlay first, so only one crop view is ever attached.
        findViewById<FrameLayout>(R.id.resize_layout_marks).removeAllViews()

        when (cropMode) {
            10001 -> {
                cropView = CropView2(this)
            }

            10002 -> {
                cropView = CropView(this)
            }
            10003 -> {
                cropView = RatioCropView(this)
            }
        }
        findViewById<FrameLayout>(R.id.resize_layout_marks).addView(cropView.getRectView(), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // Shows the guide the first time this tag is not yet done, then marks it so later mode
        // switches and launches skip it.
        if (!Once.beenDone(0, "first_in_resizeVideo")) {
            showGuideOverlay()
            Once.markDone("first_in_resizeVideo")
        }

    }

    /**
     * 加载源视频
     */
    private fun loadSourceVideo() {
        val videoURI = Uri.parse(srcFile)
        showAdDialog()
        // Must run before the Glide load, because onResourceReady uses getVideoWidth and
        // getVideoHeight.
        readVideoSize(srcFile)
        // Loads a still frame of the video as a bitmap through the application context, so the
        // request is not bound to this activity's lifecycle.
        Glide.with(AppEnv.getInstance().context).asBitmap().load(Uri.fromFile(File(srcFile))).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                try {
                    BitmapUtil.doBlur(resource, 25, true)
                    findViewById<ImageView>(R.id.resize_iv_bg).setImageBitmap(resource)
                    val lp = videoView.layoutParams as ConstraintLayout.LayoutParams
                    // 视频的横纵比
                    lp.dimensionRatio = "${getVideoWidth()}:${getVideoHeight()}"
                    videoView.requestLayout()
                    videoView.setVideoURI(videoURI)
                    dismissAllDialogs()
                    videoView.setOnPreparedListener {
                        // Sets the seek bar maximum to the duration in the same units as
                        // currentPosition, so progress values and seekTo positions line up.
                        findViewById<BaseMediaController>(R.id.video_edit_media_controller).max = videoView.duration
                        playing = true
                        videoView.start()
                        videoView.post(progressUpdater)
                    }

                    videoView.setOnCompletionListener {
                        // Unchecking the play box runs its listener, which clears playing and ends
                        // the polling loop.
                        findViewById<CheckBox>(R.id.resize_cb_play).isChecked = false
                    }

                    videoView.setSeekCompleteListener(SeekCompleteHandler)
                    // The crop overlay is installed only after the player has its final aspect
                    // ratio.
                    setupCropView()
                    dismissAllDialogs()

                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showShort(getString(R.string.error))
                    dismissAllDialogs()
                    finish()
                }

            }

            override fun onLoadFailed(errorDrawable: Drawable?) = closeOnLoadFailure(R.string.error)

        })

    }

    override fun onContinue() {

    }

    /**
     * 显示用户引导
     */
    private fun showGuideOverlay() {
        val rectView = cropView.getRectView()
        // Waits for the first layout pass so the overlay has a size and a crop rectangle, then
        // unregisters itself so the guide is built once.
        rectView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                rectView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                rectView.id = View.generateViewId()
                val rect = cropView.getCurrentRect()
                //绑定指示箭头
                val hand = ImageView(this@VideoResizeActivity).apply {
                    setImageDrawable(resources.getDrawable(R.drawable.hand))
                    id = R.id.guide_iv_hand
                }
                var params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.resize_iv_bg)
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.resize_iv_bg)
                // The hand is anchored to the bottom-right, offset by the gap between the crop
                // rectangle and the view edge: a 1000 px view with rect.right at 900 gives 100 px
                // plus 7 dp of right margin.
                val marginRight = rectView.width - rect.right
                params.bottomMargin = (rectView.height - rect.bottom).toInt() + ScreenUtil.dp2px(11)
                params.rightMargin = marginRight.toInt() + ScreenUtil.dp2px(7)
                findViewById<RelativeLayout>(R.id.rl_guide_view).addView(hand, params)

                //绑定指示文字
                val guideText = ImageView(this@VideoResizeActivity).apply {
                    setImageDrawable(resources.getDrawable(R.drawable.guide1))
                }
                params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The text image is placed above the hand through the guide_iv_hand id set on the
                // hand.
                params.addRule(RelativeLayout.ABOVE, R.id.guide_iv_hand)
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.resize_iv_bg)
                params.bottomMargin = ScreenUtil.dp2px(30)
                findViewById<RelativeLayout>(R.id.rl_guide_view).addView(guideText, params)

                animateArrow(hand)
            }
        })
    }

    /**
     * 启动播放
     */
    private fun startPlayback() {
        playing = true
        videoView.start()
    }

    /**
     * 设定补间动画效果
     */
    private fun animateArrow(view: View) {
        // Both axes move 0 to -100 px and back, so the hand swings diagonally up-left, repeating
        // forever in 400 ms legs until dispatchTouchEvent cancels the set.
        val moveHorizontal = ObjectAnimator.ofFloat(view, "translationX", 0f, -100f)
        moveHorizontal.repeatMode = ValueAnimator.REVERSE
        moveHorizontal.repeatCount = ObjectAnimator.INFINITE

        val moveVertical = ObjectAnimator.ofFloat(view, "translationY", 0f, -100f)
        moveVertical.repeatMode = ValueAnimator.REVERSE
        moveVertical.repeatCount = ObjectAnimator.INFINITE

        animatorSet = AnimatorSet().apply {
            playTogether(moveHorizontal, moveVertical)
            duration = 400
        }
        animatorSet.start()
    }

}
