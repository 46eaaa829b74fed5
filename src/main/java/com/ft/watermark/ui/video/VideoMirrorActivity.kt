/*
 * Previews a local video and flips it vertically or horizontally with an FFmpeg command written to
 * a new output file. onCreate creates the RxFFmpegHand with this activity as its status listener,
 * then calls initViews, loadVideo and initSeekBar in that order, because the later two use the
 * player and controller that initViews looks up. The playing flag is shared by the play checkbox,
 * the seek bar and progressUpdater, and it keeps the progress loop alive. FFmpeg callbacks show
 * and dismiss the loading dialog and open EditFinishActivity with targetFile, either at once or
 * from onResume when the rewarded flag is set.
 */
package com.ft.watermark.ui.video

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.widget.CheckBox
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
import com.ft.watermark.utils.BitmapUtil
import com.ft.watermark.utils.FFmpegUtil
import com.ft.watermark.utils.FileUtil
import com.ft.watermark.utils.StatusBarUtils
import com.ft.watermark.utils.ToastUtils
import com.ft.watermark.utils.UIUtils
import com.ft.watermark.widget.BaseMediaController
import com.ft.watermark.widget.MyVideo

import app.util.StatsReporter
import app.core.AppEnv
import app.base2.RecordActivity
import app.dialog2.MessageDialog

import java.io.File

class VideoMirrorActivity : RecordActivity(), RxFFmpegHand.OnStatusChangedListener {

	/**
	 * Source video path from the SRC_PATH extra, used for the preview, the blurred backdrop and as
	 * the FFmpeg input.
	 */
	private lateinit var srcFile: String

	private lateinit var videoEditMediaController: BaseMediaController
	private lateinit var videoView: MyVideo
	/**
	 * While true, progressUpdater keeps rescheduling itself, and setting it false stops the loop
	 * after the next run.
	 */
	private var playing = false
	/**
	 * Set in startFlip before the command runs and read when the result screen is opened.
	 */
	private lateinit var targetFile: String
	private lateinit var ffmpegHand: RxFFmpegHand
	/**
	 * Captured when a drag starts, it decides whether playback resumes when the drag ends.
	 */
	private var wasPlayingBeforeSeek = false
	/**
	 * True only between touch start and stop, so that only real drags trigger seeks.
	 */
	private var tracking = false
	/**
	 * 翻转方式
	 * 10001:垂直翻转
	 * 10002:水平翻转
	 */
	private var flipMode = 10001

	/**
	 * Copies the player position into the controller's bar and time label every 50 ms, about 20
	 * times a second, for as long as playing stays true.
	 */
	private val progressUpdater = object : Runnable {
		override fun run() {
			videoEditMediaController.setProgress(videoView.currentPosition)
			videoEditMediaController.setPlayTime(videoView.currentPosition)
			if (playing) {
				videoView.postDelayed(this, 50)
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_video_mirror)
		StatusBarUtils.setTransparentStatusBar(this)
		StatsReporter.reportEvent("video_mirror")
		// srcFile is assigned only when the extra is present.
		intent.getStringExtra("SRC_PATH")?.let { srcFile = it }
		val statusBarHeight = UIUtils.getStatusBarHeight(this)
		val rlTitle = findViewById<RelativeLayout>(R.id.mirror_layout_title)
		val params = rlTitle.layoutParams as ConstraintLayout.LayoutParams
		// Pushes the title bar below the transparent status bar; a 72 px status bar gives a 72 px
		// top margin.
		params.topMargin = statusBarHeight.toInt()
		findViewById<RelativeLayout>(R.id.mirror_layout_title)
			.requestLayout()
		// Must exist before the next button can call startFlip.
		ffmpegHand = RxFFmpegHand(this)
		initViews()
		loadVideo()
		initSeekBar()
	}

	private fun initSeekBar() {
		videoEditMediaController.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
				// Runs for every change, including the progress set by progressUpdater, so the
				// controller display stays in step.
				videoEditMediaController.updateProgress(progress, videoEditMediaController.progressSeekBar.max)
				// Seeking only on user drags stops progressUpdater's own setProgress calls from
				// seeking the player.
				if (tracking && fromUser) {
					videoView.seekTo(progress)
				}
			}

			override fun onStartTrackingTouch(seekBar: SeekBar?) {
				tracking = true
				wasPlayingBeforeSeek = videoView.isPlaying
				videoView.pause()
				playing = false
			}

			override fun onStopTrackingTouch(seekBar: SeekBar?) {
				tracking = false
				// max holds the duration in ms; for an 8000 ms clip, releasing at 8000 rewinds to
				// 0, unchecks play and does not resume.
				val atEnd = seekBar?.progress == videoEditMediaController.max
				if (atEnd) {
					// 拖到最后 则视频回到开始
					wasPlayingBeforeSeek = false
					videoView.seekTo(0)
					findViewById<CheckBox>(R.id.mirror_cb_play).isChecked = false
				}
				// progressUpdater stopped when playing went false at drag start, so it has to be
				// posted again here.
				if (wasPlayingBeforeSeek) {
					videoView.start()
					playing = true
					videoView.post(progressUpdater)
				}
			}

		})
	}

	override fun onProgress(progress: Int, duration: Int) {
		// A progress of zero or less is reported as 0.
		if (progress > 0) {
			updateProgress(progress)
		} else {
			updateProgress(0)
		}
	}

	/**
	 * The message is ignored and a generic corrupted-file toast is shown.
	 */
	override fun onError(message: String) {
		ToastUtils.showShort("视频文件已损坏，请尝试更换其他视频！")
		dismissAllDialogs()
	}

	override fun onBegin() {
		showLoadingDialog()
	}

	override fun onContinue() {

	}

	override fun onComplete() {
		StatsReporter.reportEventPair("handle_success", "name", "视频镜像")
		// 1. 检查界面是否可交互
		if (lifecycle.currentState == Lifecycle.State.RESUMED) {
			// 2. 重置广告标记
			setRewarded(false)
			// 3. 关闭加载弹窗
			dismissAllDialogs()
			// 4. 启动下一个页面
			EditFinishActivity.launch(this, targetFile)
		}
	}

	override fun onResume() {
		super.onResume()
		// Clears the rewarded flag and, if processing has already finished, moves on to the result
		// screen.
		if (isRewarded()) {
			setRewarded(false)
			if (ffmpegHand.handleComplete) {
				dismissAllDialogs()
				EditFinishActivity.launch(this, targetFile)
			}
		}
		if (isRewarded() && ffmpegHand.error) {
			setRewarded(false)
			onError("")
		}
	}

	override fun onPause() {
		super.onPause()
		videoView.pause()
	}

	override fun onBackPressed() {
		// Back never closes the activity directly; it must go through the confirm dialog.
		showCancelDialog()
	}

	private fun showCancelDialog() {
		val cancelDialog = MessageDialog(this)
		cancelDialog.setListener(object : MessageDialog.OnConfirmListener {
			override fun onConfirm() {
				StatsReporter.reportEventPair("handle_cancel", "name", "视频镜像")
				finish()
			}
		})
		cancelDialog.show()
		cancelDialog.setMessage("确认放弃当前编辑的视频吗？")
		cancelDialog.setConfirmText("确认")
	}

	private fun initViews() {
		videoView = findViewById(R.id.mirror_video_view)
		videoEditMediaController = findViewById(R.id.video_edit_media_controller)
		// Checking the box starts the player and posts progressUpdater once to begin the loop, and
		// unchecking it pauses.
		findViewById<CheckBox>(R.id.mirror_cb_play)
			.setOnCheckedChangeListener { _, isChecked ->
				if (isChecked) {
					// 播放
					startPlayback()
					videoView.post(progressUpdater)
				} else {
					// 暂停
					playing = false
					videoView.pause()
				}
			}
		findViewById<CheckBox>(R.id.mirror_cb_horizontal)
			.setOnCheckedChangeListener { _, isChecked ->
				if (isChecked) {
					// Together with the vertical box this acts as a two-way radio: the checked box
					// is disabled so it can't be turned off directly, and the other box is cleared
					// and re-enabled.
					findViewById<CheckBox>(R.id.mirror_cb_horizontal).isEnabled = false
					findViewById<CheckBox>(R.id.mirror_cb_vertical).isChecked = false
					findViewById<CheckBox>(R.id.mirror_cb_vertical).isEnabled = true
					flipMode = 10002
				}
			}
		findViewById<CheckBox>(R.id.mirror_cb_vertical)
			.setOnCheckedChangeListener { _, isChecked ->
				if (isChecked) {
					findViewById<CheckBox>(R.id.mirror_cb_vertical).isEnabled = false
					findViewById<CheckBox>(R.id.mirror_cb_horizontal).isChecked = false
					findViewById<CheckBox>(R.id.mirror_cb_horizontal).isEnabled = true
					flipMode = 10001
				}
			}
		findViewById<TextView>(R.id.mirror_tv_cancel)
			.setOnClickListener {
				showCancelDialog()
			}
		findViewById<ImageView>(R.id.title_bar_iv_back)
			.setOnClickListener {
				showCancelDialog()
			}

		findViewById<TextView>(R.id.mirror_tv_next)
			.setOnClickListener {
				StatsReporter.reportEventPair("handle_start", "name", "视频镜像")
				// The flip is started through runWithAd rather than being called directly.
				runWithAd { startFlip() }
			}
	}

	private fun startFlip() {
		val fileSuffix = FileUtil.getFileSuffix(srcFile)
		// 输出路径
		targetFile = createOutputPath(fileSuffix)
		// Only 10001 means vertical; any other value produces a horizontal flip.
		val isVertical = flipMode == 10001
		val cmd = FFmpegUtil.flipVideo(srcFile, isVertical, targetFile)
		// Progress, errors and completion come back through this activity's listener methods.
		ffmpegHand.executeFFmpegCmd(cmd)
	}

	private fun loadVideo() {
		val uri = Uri.parse(srcFile)
		showAdDialog()
		// 获取视频分辨率
		readVideoSize(srcFile)
		// Loads a frame of the video file as a bitmap with the application context and uses it,
		// blurred, as the background.
		Glide.with(AppEnv.getInstance().context)
			.asBitmap()
			.load(Uri.fromFile(File(srcFile)))
			.into(object : SimpleTarget<Bitmap>() {
				override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
					try {
						BitmapUtil.doBlur(resource, 25, true)
						findViewById<ImageView>(R.id.mirror_iv_bg).setImageBitmap(resource)
						val params = videoView.layoutParams as ConstraintLayout.LayoutParams
						// A 1920×1080 source gives "1920:1080", so the player keeps the video's
						// aspect ratio.
						params.dimensionRatio = "${getVideoWidth()}:${getVideoHeight()}"
						videoView.requestLayout()
						videoView.setVideoURI(uri)
						dismissAllDialogs()
						videoView.setOnPreparedListener {
							// Setting max to the duration in ms makes seek bar positions equal to
							// player positions.
							findViewById<BaseMediaController>(R.id.video_edit_media_controller).max = videoView.duration
							playing = true
							videoView.start()
							videoView.post(progressUpdater)
						}
						videoView.setOnCompletionListener {
							// Unchecking play triggers its listener, which clears playing and
							// pauses.
							findViewById<CheckBox>(R.id.mirror_cb_play).isChecked = false
						}
						videoView.setSeekCompleteListener(EmptySeekCompleteListener)
						dismissAllDialogs()
					} catch (e: Exception) {
						e.printStackTrace()
						ToastUtils.showShort(getString(R.string.video_load_failed))
						dismissAllDialogs()
						finish()
					}
				}

				override fun onLoadFailed(errorDrawable: Drawable?) = closeOnLoadFailure(R.string.video_load_failed)
			})
	}

	private fun startPlayback() {
		playing = true
		videoView.start()
	}

	override fun onDestroy() {
		// Removes a pending progressUpdater so it can't run after the activity is destroyed.
		videoView.removeCallbacks(progressUpdater)
		super.onDestroy()
	}

	companion object {
		/**
		 * Passes the source path under SRC_PATH, the key that onCreate reads.
		 */
		fun start(context: Context, srcPath: String, duration: Long) {
			val intent = Intent(context, VideoMirrorActivity::class.java)
			intent.putExtra("SRC_PATH", srcPath)
			intent.putExtra("DURATION", duration)
			context.startActivity(intent)
		}
	}

}
