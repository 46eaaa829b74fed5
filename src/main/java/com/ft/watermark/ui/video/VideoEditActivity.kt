/*
 * Plays a video chosen for editing over a blurred still frame taken from it, and sends the user on
 * to trimming or resizing screens. The starting path comes from the SRC_PATH extra. srcFile
 * follows the file currently shown, while firstFile keeps the original, so the finish button goes
 * on only after a result has replaced srcFile. setVideoView is the one place a file is loaded: it
 * reads the blurred frame off the main thread, sizes the player to the video's aspect ratio and
 * starts playback. onActivityResult reloads with the returned path, and back, cancel and the back
 * arrow all open the discard dialog.
 */
package com.ft.watermark.ui.video

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.base2.RecordActivity
import app.dialog2.MessageDialog

import com.ft.watermark.R
import com.ft.watermark.utils.BitmapUtil
import com.ft.watermark.utils.FileUtil
import com.ft.watermark.utils.StatusBarUtils
import com.ft.watermark.utils.ToastUtils
import com.ft.watermark.utils.UIUtils
import com.ft.watermark.widget.MyVideo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class VideoEditActivity : RecordActivity() {
    lateinit var videoView: MyVideo
    lateinit var ivBg: ImageView
    /**
     * Path of the video now shown; it is replaced by onActivityResult and handed to the cut,
     * resize and finish screens.
     */
    lateinit var srcFile: String
    /**
     * Path received at creation, compared with srcFile to tell whether an edited result has come
     * back.
     */
    lateinit var firstFile: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTransparentStatusBar(this)
        setContentView(R.layout.activity_video_edit)

        // The !! throws if the activity is started without SRC_PATH.
        srcFile = intent.getStringExtra("SRC_PATH")!!
        firstFile = srcFile

        val statusHeight = UIUtils.getStatusBarHeight(this)

        // Shifts the title bar down by the status bar height, since the status bar is transparent
        // and would otherwise overlap it; the requestLayout below applies the new margin.
        findViewById<RelativeLayout>(R.id.video_edit_layout_title)
            .apply {
                (layoutParams as ConstraintLayout.LayoutParams).topMargin = statusHeight.toInt()

            }

        findViewById<RelativeLayout>(R.id.video_edit_layout_title)
            .requestLayout()
        ivBg = findViewById(R.id.video_edit_iv_bg)
        videoView = findViewById(R.id.video_edit_video_view)

        // Checking starts playback and unchecking pauses it; PlaybackCompletionListener unchecks
        // the box at the end of the video, which routes through this listener too.
        findViewById<CheckBox>(R.id.video_edit_cb_play)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) videoView.start() else videoView.pause()
            }
        findViewById<TextView>(R.id.video_edit_video_tv_time_cut)
            .setOnClickListener {
                // The trim screen gets the current path, and this screen finishes so it does not
                // stay in the back stack.
                val intent = Intent(this@VideoEditActivity, VideoCutActivity::class.java)
                intent.putExtra("SRC_PATH", srcFile)
                startActivity(intent)
                finish()
            }

        findViewById<TextView>(R.id.video_edit_video_tv_resize)
            .setOnClickListener {
                val intent = Intent(this@VideoEditActivity, VideoResizeActivity::class.java)
                intent.putExtra("SRC_PATH", srcFile)
                startActivity(intent)
                finish()
            }

        findViewById<TextView>(R.id.video_edit_tv_finish)
            .setOnClickListener {
                // An unchanged path means no edit result has arrived yet, so there is nothing to
                // pass to the finish screen.
                if (firstFile == srcFile) {
                    ToastUtils.showShort("视频未被处理过")
                } else {
                    EditFinishActivity.launcher.launch(this, srcFile)
                }
            }

        findViewById<ImageView>(R.id.video_edit_iv_back).setOnClickListener {
            showDiscardDialog()
        }

        findViewById<TextView>(R.id.video_edit_tv_cancel).setOnClickListener {
            showDiscardDialog()
        }

        setVideoView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // Results without a data URI are ignored; the URI's path component becomes the new srcFile
        // before the view is reloaded.
        if (data != null && data.data != null) {
            val uri = data.data ?: return
            srcFile = uri.path ?: return
            setVideoView()
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback stops when the screen leaves the foreground, but the play checkbox keeps its
        // state.
        videoView.pause()
    }

    override fun onBackPressed() {
        showDiscardDialog()
    }

    private fun showDiscardDialog() {
        val dialog = MessageDialog(this)
        // Only confirming the dialog finishes the activity.
        dialog.setListener {
            finish()
        }
        dialog.show()
        dialog.setMessage("确认放弃当前编辑的视频吗？")
        dialog.setConfirmText("确认")
    }

    /**
     * 设置播放器视频等 播放完成监听器
     */
    private fun setVideoView() {
        val uri = Uri.parse(srcFile)
        initPlayer()
        // The coroutine runs on Main so the view updates after await happen on the UI thread,
        // while frame extraction runs on IO.
        GlobalScope.launch(Dispatchers.Main) {
            val frame = GlobalScope.async(Dispatchers.IO) {
                getBlurredFrame(uri)
            }.await()
            if (frame != null) {
                ivBg.setImageBitmap(frame)
            }

            val params = videoView.layoutParams as ConstraintLayout.LayoutParams
            // Builds a "width:height" ratio, for example "1920:1080", so that ConstraintLayout
            // sizes the player to the video's shape.
            params.dimensionRatio = "${getVideoWidth()}:${getVideoHeight()}"
            videoView.requestLayout()

            videoView.setOnCompletionListener(PlaybackCompletionListener(this@VideoEditActivity))
            videoView.setVideoURI(uri)
            dismissAllDialogs()
            videoView.start()
        }
    }

    /**
     * 显示加载框并读取视频分辨率, setVideoView 的协程结束时关闭加载框
     */
    private fun initPlayer() {
        showAdDialog()
        readVideoSize(srcFile)
    }

    /**
     * 源视频不存在时提示并关闭页面 (在 IO 线程调用)
     */
    private fun checkSourcePath(path: String) {
        if (!FileUtil.checkFileExist(path)) {
            // This is called from the IO coroutine, so the toast and finish are posted to the UI
            // thread.
            runOnUiThread {
                ToastUtils.showShort(getString(R.string.msg_cannot_open_file))
                finish()
            }
        }
    }

    private class PlaybackCompletionListener(private val activity: VideoEditActivity)
        : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer) {
            activity.findViewById<CheckBox>(R.id.video_edit_cb_play).isChecked = false
        }

    }

    /**
     * 通过源视频获取第1000微秒附近的帧,并将其高斯模糊后作为整个视频view的背景
     */
    fun getBlurredFrame(uri: Uri): Bitmap? {
        // When the file is missing, this only schedules the toast and finish, and extraction below
        // is still attempted.
        checkSourcePath(srcFile)
        var frame: Bitmap?
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(this, uri)
            // 1000 microseconds is 1 ms in; OPTION_CLOSEST asks for the frame nearest that time
            // rather than only a sync frame.
            frame = mmr.getFrameAtTime(1000 * 1, MediaMetadataRetriever.OPTION_CLOSEST)
            mmr.release()
            frame = BitmapUtil.doBlur(frame, 40, true)
            return frame
        } catch (e: Exception) {
        } finally {
            mmr.release()
        }
        // Any exception above is swallowed and ends here with null, so the caller leaves the
        // background image unchanged.
        return null
    }

}
