/*
 * Shows a just-saved video after editing: it stores the file as a VideoInfoEntity, plays it with a
 * seek bar controller, and offers replay, rename, delete and share. onCreate reads the path and
 * two MD5 strings from the intent, then saveVideoInfo stores the entity and calls showVideo.
 * showVideo loads a bitmap frame with Glide to size the player before giving it the URI. The
 * playing flag and the play checkbox carry the play state between startPlayback, pausePlayback and
 * the progress runnable, which keeps polling only while playing is true. Rename and delete reuse
 * videoInfo and entityId from the first save, and post SaveVideoEvent on RxBus after each change.
 */
package com.ft.watermark.ui.video

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider

import com.ft.watermark.R
import com.ft.watermark.event.SaveVideoEvent
import com.ft.watermark.objectbox.entity.VideoInfoEntity
import com.ft.watermark.ui.MainActivity
import com.ft.watermark.utils.FileUtil
import com.ft.watermark.utils.StatusBarUtils
import com.ft.watermark.utils.ToastUtils
import com.ft.watermark.utils.UIUtils
import com.ft.watermark.widget.BaseMediaController
import com.ft.watermark.widget.MyVideo

import app.util.StatsReporter
import app.core.AppEnv
import app.base2.RecordActivity
import app.objectbox.VideoInfoRepository
import app.dialog2.MessageDialog
import app.dialog2.RenameDialog
import app.rxbus.RxBus

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import kotlinx.android.synthetic.main.activity_edit_finish.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Started through the launcher companion; the back key and the title back button both go to
 * MainActivity rather than the previous screen.
 */
class EditFinishActivity : RecordActivity() {

    /**
     * Set once the user starts dragging the seek bar; onProgressChanged seeks the video only while
     * it is set and the change comes from the user.
     */
    private var tracking = false
    private var playing = false
    private var wasPlayingBeforeSeek = false
    private val playToggleListener = PlayToggleListener()

    private lateinit var videoView: MyVideo
    private lateinit var mVideoEditMediaController: BaseMediaController
    private lateinit var mCodedCbPlayInVideo: CheckBox
    /**
     * Built once in showVideo; it reposts itself every 40 ms while playing, about 25 updates per
     * second.
     */
    private var progressRunnable: Runnable? = null
    private var md5Result: String? = null
    private var sourceMd5: String? = null
    private lateinit var savePath: String
    private var entityId: Long = 0
    private var srcPath: String? = null
    private val sdf = SimpleDateFormat("mm:ss.S", Locale.getDefault())
    private var videoInfo: VideoInfoEntity? = null

    override fun onBackPressed() {
        navigateToWorks()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTransparentStatusBar(this)
        setContentView(R.layout.activity_edit_finish)
        val statusBarHeight = UIUtils.getStatusBarHeight(this)
        // Pushes the title bar below the transparent status bar by using the status bar height as
        // its top margin.
        var tempLayoutParams = edit_finish_layout_title.layoutParams as ConstraintLayout.LayoutParams
        tempLayoutParams.topMargin = statusBarHeight.toInt()
        edit_finish_layout_title.requestLayout()
        videoView = edit_finish_video_view
        videoView.setOnClickListener(playToggleListener)
        mCodedCbPlayInVideo = coded_cb_play_in_video
        mVideoEditMediaController = video_edit_media_controller

        srcPath = intent.getStringExtra("SRC_PATH")
        md5Result = intent.getStringExtra("MD5_RESULT")
        sourceMd5 = intent.getStringExtra("MD5_SOURCE")
        // Without a source path there is nothing to store or play, so the screen finishes;
        // otherwise saving also sets up playback.
        if (TextUtils.isEmpty(srcPath)) {
            finish()
        } else {
            saveVideoInfo();
        }
        // Each MD5 row is hidden when its extra is missing or empty, so a plain launch shows
        // neither row.
        if (TextUtils.isEmpty(md5Result)) {
            edit_finish_layout_new.visibility = View.GONE
        } else {
            edit_finish_layout_new.visibility = View.VISIBLE
            edit_finish_tv_new.text = md5Result
        }
        if (TextUtils.isEmpty(sourceMd5)) {
            edit_finish_layout_source.visibility = View.GONE
        } else {
            edit_finish_layout_source.visibility = View.VISIBLE
            edit_finish_tv_source.text = sourceMd5
        }
        val name = FileUtil.getFileName(srcPath)
        // Strips the extension for display: "holiday.mp4" becomes "holiday", because only the text
        // before the first ".mp4" is kept.
        val title = if (name.contains(".mp4")) name.split(".mp4")[0] else name
        edit_finish_tv_title.text = title

        coded_iv_delete.setOnClickListener {
            showDeleteDialog()
        }
        coded_iv_rename.setOnClickListener {
            showRenameDialog(savePath, edit_finish_tv_title.text.trim().toString())
        }
        coded_iv_replay.setOnClickListener {
            videoView.seekTo(0)
            mCodedCbPlayInVideo.isChecked = true
            startPlayback()
        }
        title_bar_iv_back.setOnClickListener {
            navigateToWorks()
        }
        // Re-edit only finishes, returning to the screen that launched this one; the saved entity
        // stays stored.
        title_bar_tv_re_edit.setOnClickListener {
            StatsReporter.reportEvent("handle_rebuild")
            finish()
        }
        coded_iv_share.setOnClickListener {
            shareVideo(srcPath)
        }

        initProgressListener()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        videoView.pause()
    }

    private fun initProgressListener() {
        mVideoEditMediaController.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Refreshes the controller display on every change, including the setProgress
                // calls made by the progress runnable.
                mVideoEditMediaController.updateProgress(progress, mVideoEditMediaController.progressSeekBar.max)
                if (tracking && fromUser) videoView.seekTo(progress)
            }

            // Dragging pauses playback and unchecks the box, and releasing does not restart it, so
            // the user taps to resume.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                tracking = true
                playing = false
                wasPlayingBeforeSeek = videoView.isPlaying
                mCodedCbPlayInVideo.isChecked = false
                pausePlayback()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    /**
     * Shows the play checkbox again; startPlayback hides it after a delay.
     */
    private fun pausePlayback() {
        videoView.pause()
        playing = false
        mCodedCbPlayInVideo.visibility = View.VISIBLE
    }

    //保存视频信息
    private fun saveVideoInfo() {
        showAdDialog()
        srcPath?.let {
            savePath = it
            FileUtil.notifyMediaFresh(savePath)
            val name = FileUtil.getFileName(savePath)
            // Stored title is the text before the first dot, so "clip.v2.mp4" is saved as "clip",
            // while the on-screen title from onCreate keeps "clip.v2".
            val index = name.indexOf(".")
            val title = name.substring(0, index)
            val fileSize = FileUtil.getFileSize(File(savePath))
            val createTime = System.currentTimeMillis()
            // Created with id 0 and empty strings for the other text fields; put returns the id
            // that is kept in entityId.
            val entity = VideoInfoEntity(0, savePath, fileSize, "", createTime, title, "")
            videoInfo = entity
            entityId = VideoInfoRepository.put(entity)
            RxBus.getDefault().post(SaveVideoEvent())
            showVideo()
        }
    }

    private fun showDeleteDialog() {
        val dialog = MessageDialog(this)
        dialog.setListener(object : MessageDialog.OnConfirmListener {
            override fun onConfirm() {
                // The toast and finish run even when no entity was saved.
                videoInfo?.let {
                    VideoInfoRepository.remove(it)
                    RxBus.getDefault().post(SaveVideoEvent())
                }
                ToastUtils.showShort("删除成功")
                finish()
            }
        })
        dialog.show()
        dialog.setMessage("确认删除该视频吗？")
    }

    private fun showVideo() {
        // Runs on the main dispatcher because every step here touches views.
        GlobalScope.launch(Dispatchers.Main) {
            val uri = Uri.parse(srcPath)
            srcPath?.let { readVideoSize(it) }
            // With this activity, the Glide request is cleared when the activity is destroyed.
            Glide.with(this@EditFinishActivity).asBitmap()
                .load(Uri.fromFile(File(srcPath)))
                .into(object : SimpleTarget<Bitmap>() {
                    // Called once the frame is decoded; the video URI is set only here, so the
                    // player is sized before it prepares.
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // Falls back to the bitmap size when the inherited dimensions are not
                        // positive; a 1920x1080 frame gives the ratio "1920:1080" below.
                        if (getVideoWidth() <= 0 || getVideoHeight() <= 0) {
                            setVideoWidth(resource.width)
                            setVideoHeight(resource.height)
                        }

                        val tempLayoutParams =
                            videoView.layoutParams as ConstraintLayout.LayoutParams
                        tempLayoutParams.dimensionRatio = "${getVideoWidth()}:${getVideoHeight()}"
                        videoView.requestLayout()
                        videoView.setVideoURI(uri)
                        dismissAllDialogs()
                    }
                })

            // Created only once, so later calls keep posting the same runnable.
            if (progressRunnable == null) {
                progressRunnable = Runnable {
                    if (playing) {
                        mVideoEditMediaController.setProgress(videoView.currentPosition)
                        mVideoEditMediaController.setPlayTime(videoView.currentPosition)
                        videoView.postDelayed(progressRunnable, 40)
                    }
                }
            }
            // At the end the box is unchecked and shown, so the next tap on the video starts
            // playback again.
            videoView.setOnCompletionListener {
                mCodedCbPlayInVideo.isChecked = false
                mCodedCbPlayInVideo.visibility = View.VISIBLE
            }
            // Once prepared, the seek bar range becomes the duration in milliseconds and playback
            // starts on its own.
            videoView.setOnPreparedListener {
                video_edit_media_controller.setMax(videoView.duration)
                startPlayback()
            }
        }
    }

    /**
     * Posts the runnable to begin polling; the checkbox is hidden two seconds later only if
     * playback was not paused in between.
     */
    private fun startPlayback() {
        playing = true
        videoView.start()
        videoView.post(progressRunnable)
        mCodedCbPlayInVideo.postDelayed(Runnable {
            if (playing) mCodedCbPlayInVideo.visibility = View.GONE
        }, 2000)
    }

    private fun navigateToWorks() {
        // MainActivity receives TO_WORKS set to 1, and this screen finishes so it does not stay
        // below.
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("TO_WORKS", 1);
        startActivity(intent)
        finish()
    }

    // Shares the video only through WeChat's share screen, when it is installed
    private fun shareVideo(path: String?) {
        StatsReporter.reportEvent("share_list")
        var found = false
        val intent = Intent(Intent.ACTION_SEND)
        // The new-task flag is needed because the intent is started from the application context,
        // not from this activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.type = "video/*"
        val resolveInfoList = AppEnv.getInstance().context.packageManager.queryIntentActivities(
            intent, PackageManager.MATCH_DEFAULT_ONLY
        )
        if (!resolveInfoList.isNullOrEmpty()) {
            for (resolveInfo in resolveInfoList) {
                val activityName = resolveInfo.activityInfo.name
                // Matches on the activity class name; the first match gets a FileProvider URI and
                // an explicit component.
                if (activityName.contains("com.tencent.mm.ui.tools.ShareImgUI")) {
                    val contentUri = FileProvider.getUriForFile(
                        AppEnv.getInstance().context,
                        "${AppEnv.getInstance().context.packageName}.fileProvider",
                        File(path)
                    )
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    intent.setPackage(resolveInfo.activityInfo.packageName)
                    val activityInfo = resolveInfo.activityInfo
                    intent.setClassName(activityInfo.packageName, activityInfo.name)
                    found = true
                    break
                }
            }
            // With no matching activity nothing is started and no message is shown.
            if (found) AppEnv.getInstance().context.startActivity(intent)
        }
    }

    private inner class PlayToggleListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Only clicks coming from edit_finish_video_view toggle playback.
            if (v?.id == R.id.edit_finish_video_view) {
                // The checked state stands for the current play state, so it decides which way the
                // toggle goes.
                if (mCodedCbPlayInVideo.isChecked) {
                    pausePlayback()
                    mCodedCbPlayInVideo.isChecked = false
                } else {
                    mCodedCbPlayInVideo.isChecked = true
                    startPlayback()
                }
            }
        }
    }

    private fun showRenameDialog(path: String, title: String) {
        val dialog = RenameDialog(this)
        dialog.setListener(object : RenameDialog.OnRenameListener {
            override fun onConfirm(name: String) {
                edit_finish_tv_title.text = name
                videoInfo?.let {
                    // Reuses the id returned by the first put, so the renamed entity is stored
                    // under that id rather than 0.
                    it.id = entityId
                    it.title = name
                    VideoInfoRepository.put(it)
                    RxBus.getDefault().post(SaveVideoEvent())
                }
            }
        })
        dialog.show()
        dialog.setName(title)
    }

    /**
     * Both launchers use the extra keys read in onCreate; launch leaves out the MD5 extras, which
     * hides both MD5 rows.
     */
    companion object launcher {
        fun launch(mContext: Context, targetPath: String) {
            val intent = Intent(mContext, EditFinishActivity::class.java)
            intent.putExtra("SRC_PATH", targetPath)
            mContext.startActivity(intent)
        }

        fun launchWithMd5(
            mContext: Context,
            targetPath: String,
            modMd5: String,
            sourceMd5: String
        ) {
            val intent = Intent(mContext, EditFinishActivity::class.java)
            intent.putExtra("SRC_PATH", targetPath)
            intent.putExtra("MD5_RESULT", modMd5)
            intent.putExtra("MD5_SOURCE", sourceMd5)
            mContext.startActivity(intent)
        }
    }
}
