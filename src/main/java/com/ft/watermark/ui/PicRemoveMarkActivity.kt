/*
 * Shows the image named by the SRC_PATH extra and lets the user place one overlay region on it. On
 * save, the region is converted from view coordinates to image pixels and clamped to the image
 * bounds. It is then passed to FFmpegUtil.removeMark, and RxFFmpegHand runs the resulting command.
 * The activity is RxFFmpegHand's status listener: progress drives the loading dialog, and
 * completion opens PicEditFinishActivity with the output path. Image dimensions are stored through
 * the inherited setVideoWidth/setVideoHeight only after Glide delivers the bitmap, so removeMark
 * depends on loading having finished. onResume repeats the completion or error handling for
 * results that arrived while the activity was not resumed.
 */
package com.ft.watermark.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.ft.watermark.R
import com.ft.watermark.handler.RxFFmpegHand
import com.ft.watermark.model.MarkRect
import com.ft.watermark.utils.ADSwitcher
import com.ft.watermark.utils.FFmpegUtil
import com.ft.watermark.utils.FileUtil
import com.ft.watermark.utils.LogUtils
import com.ft.watermark.utils.ToastUtils
import com.ft.watermark.widget.MarkRectLayout

import app.core.AppEnv
import app.base2.RecordActivity
import app.ad.banner.BannerAd
import app.ad.base.BannerCallback
import watermark.crop.VideoMarkView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.gyf.immersionbar.ImmersionBar

import java.io.File

class PicRemoveMarkActivity : RecordActivity(), RxFFmpegHand.OnStatusChangedListener {

    /**
     * Created in onCreate; onResume reads its handleComplete and error flags.
     */
    private lateinit var rxFFmpeg: RxFFmpegHand

    /**
     * addMarkRect refuses a second entry, so this list never holds more than one view.
     */
    private val markRectViews: ArrayList<VideoMarkView> = ArrayList()

    /**
     * Assigned in setupListeners only when the SRC_PATH extra exists; loadSourceImage reads it
     * right after, so the activity must be launched with that extra, as start does.
     */
    private lateinit var srcFile: String
    /**
     * Set in removeMark before the command runs; onComplete and onResume pass it to
     * PicEditFinishActivity.
     */
    private lateinit var targetFile: String

    private var bannerAd: BannerAd? = null

    override fun onBegin() {
        showLoadingDialog()
    }

    override fun onProgress(progress: Int, progressTime: Int) {
        // Zero or negative progress is shown as 0, e.g. -1 becomes 0.
        if (progress > 0) {
            this@PicRemoveMarkActivity.updateProgress(progress)
        } else this@PicRemoveMarkActivity.updateProgress(0)
    }

    override fun onError(message: String) {
        // The message argument is ignored; the toast is a fixed file-damaged notice, and onResume
        // calls this with an empty string.
        ToastUtils.showShort("文件已损坏，请尝试更换其他图片！")

        this@PicRemoveMarkActivity.dismissAllDialogs()
    }

    override fun onComplete() {
        // If a result arrives while not resumed, nothing happens here; onResume later repeats
        // these steps when both isRewarded() and rxFFmpeg.handleComplete are true.
        if (this@PicRemoveMarkActivity.lifecycle.currentState == Lifecycle.State.RESUMED) {
            this@PicRemoveMarkActivity.setRewarded(false)
            this@PicRemoveMarkActivity.dismissAllDialogs()
            // Overlays and the list are cleared together so they stay in step before the activity
            // finishes.
            findViewById<MarkRectLayout>(R.id.remove_mark_layout_marks).removeAllViews()
            markRectViews.clear()
            PicEditFinishActivity.start(this@PicRemoveMarkActivity, this@PicRemoveMarkActivity.targetFile)
            this@PicRemoveMarkActivity.finish()
        }
    }

    override fun onContinue() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pic_remove_mark)

        ImmersionBar.with(this).init()
        ImmersionBar.setStatusBarView(this, findViewById<View>(R.id.status_bar_view))

        setupListeners()

        rxFFmpeg = RxFFmpegHand(this)

        loadSourceImage()

        // Ad
        setupAd()
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onResume() {

        super.onResume()

        // Both branches require the rewarded flag, and each clears it so the result is handled
        // only once.
        if (this.isRewarded()) {
            if (rxFFmpeg.handleComplete) {
                this@PicRemoveMarkActivity.setRewarded(false)
                this@PicRemoveMarkActivity.dismissAllDialogs()
                findViewById<MarkRectLayout>(R.id.remove_mark_layout_marks).removeAllViews()
                markRectViews.clear()
                PicEditFinishActivity.start(this@PicRemoveMarkActivity, this@PicRemoveMarkActivity.targetFile)
                this@PicRemoveMarkActivity.finish()
            }
        }

        if (this.isRewarded()) {
            if (rxFFmpeg.error) {
                this@PicRemoveMarkActivity.setRewarded(false)
                this@PicRemoveMarkActivity.onError("")
            }
        }
    }

    /**
     * Must run before loadSourceImage, because this is where srcFile gets its value.
     */
    private fun setupListeners() {
        findViewById<MarkRectLayout>(R.id.remove_mark_layout_marks).setOnPointListener(object : MarkRectLayout.OnPointListener {
            override fun onPoint(xp: Float, yp: Float) {
                this@PicRemoveMarkActivity.addMarkRect(xp, yp)
            }
        })

        //src path
        val srcPath = intent.getStringExtra("SRC_PATH")
        if (srcPath != null) {
            srcFile = srcPath
        }

        //save
        findViewById<TextView>(R.id.tv_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The same empty check is repeated inside removeMark, which can also be reached
                // through runWithAd.
                if (markRectViews.size == 0) {
                    ToastUtils.showShort("请先添加水印区域")
                } else {
                    this@PicRemoveMarkActivity.runWithAd(object : Runnable {
                        override fun run() {
                            removeMark()
                        }
                    })
                }
            }
        })

        // back
        findViewById<ImageView>(R.id.title_bar_iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@PicRemoveMarkActivity.finish()
            }
        })
    }

    private fun setupAd() {
        // With ads switched off, bannerAd stays null and ad_layout is left empty.
        if (!ADSwitcher.isShowAd()) return
        bannerAd = BannerAd(this)
        bannerAd?.setCallback(object : BannerCallback {
            override fun onAdClose() {
                findViewById<FrameLayout>(R.id.ad_layout).removeAllViews()
            }
        })
        bannerAd?.loadBanner(findViewById<FrameLayout>(R.id.ad_layout), "YOUR_BANNER_AD_CODE_ID")
    }

    /**
     * Builds one MarkRect per overlay in image pixels and starts FFmpeg, writing to a new path
     * with the source's suffix.
     */
    private fun removeMark() {
        val markRectList: ArrayList<MarkRect> = ArrayList<MarkRect>()

        if (markRectViews.size == 0) {
            ToastUtils.showShort("请先添加水印区域")
            return
        }

        for (rectView in markRectViews) {
            // scale is overlay width per image pixel, so dividing a view coordinate by it gives
            // image pixels; e.g. a scale of 0.5 turns a left edge of 100 into x = 200.
            val scale =
                rectView.mWidth / this@PicRemoveMarkActivity.getVideoWidth()
            val currentRect: RectF = rectView.getCurrentRect()

            val markRect = MarkRect()

            var x = (currentRect.left / scale).toInt()

            // An x of exactly 0 becomes 1, and anything at or past the image width becomes width -
            // 1; e.g. x 900 on an 800-wide image gives 799.
            if (x == 0) {
                x = 1
            } else if (x >= this@PicRemoveMarkActivity.getVideoWidth()) {
                x = this@PicRemoveMarkActivity.getVideoWidth() - 1
            }
            markRect.x = x

            var y = (currentRect.top / scale).toInt()

            if (y == 0) {
                y = 1
            } else if (y >= this@PicRemoveMarkActivity.getVideoHeight()) {
                y = this@PicRemoveMarkActivity.getVideoHeight() - 1
            }
            markRect.y = y

            var width = (currentRect.width() / scale).toInt()

            if (width >= this@PicRemoveMarkActivity.getVideoWidth()) {
                width = this@PicRemoveMarkActivity.getVideoWidth()
            }
            // Keeps the right edge inside the image, e.g. width 800, x 700, width 150: 850 ≥ 800,
            // so the width becomes 800 - 700 - 1 = 99.
            if (width + x >= this@PicRemoveMarkActivity.getVideoWidth()) {
                width = this@PicRemoveMarkActivity.getVideoWidth() - x - 1
            }
            markRect.width = width

            var height = (currentRect.height() / scale).toInt()
            if (height >= this@PicRemoveMarkActivity.getVideoHeight()) {
                height = this@PicRemoveMarkActivity.getVideoHeight()
            }
            // Same bound for the bottom edge against the stored image height.
            if (height + y >= this@PicRemoveMarkActivity.getVideoHeight()) {
                height = this@PicRemoveMarkActivity.getVideoHeight() - y - 1
            }
            markRect.height = height
            markRectList.add(markRect)
        }
        val suffix = FileUtil.getFileSuffix(srcFile)
        targetFile = createOutputPath(suffix)

        // The command receives the stored image width, which for EXIF-rotated images is already
        // the swapped value.
        val command = FFmpegUtil.removeMark(
            srcFile,
            this@PicRemoveMarkActivity.getVideoWidth(),
            markRectList,
            this@PicRemoveMarkActivity.targetFile
        )
        // Results come back through onBegin, onProgress, onError and onComplete.
        rxFFmpeg.executeFFmpegCmd(command)
    }

    private fun loadSourceImage() {
        var degree = 0

        val exifInterface = ExifInterface(this@PicRemoveMarkActivity.srcFile)

        // Standard EXIF orientations 3, 6 and 8 map to 180, 90 and 270 degrees; any other value,
        // including the default 0, leaves degree at 0.
        when (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
            3 -> {
                degree = 180
            }
            6 -> {
                degree = 90
            }
            8 -> {
                degree = 270
            }
        }

        AppEnv.getInstance().context.let { context ->
            Glide.with(context).asBitmap().load(Uri.fromFile(File(this@PicRemoveMarkActivity.srcFile)))
                .into(object :
                    SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        LogUtils.e("degree = $degree")
                        // Raw bitmap dimensions are stored first; the 90/270 branch swaps them
                        // after using them for the ratio.
                        this@PicRemoveMarkActivity.setVideoWidth(bitmap.width)
                        this@PicRemoveMarkActivity.setVideoHeight(bitmap.height)

                        if (degree != 0) {
                            val matrix = Matrix()
                            // The bitmap is rotated by the negative of degree, i.e.
                            // counterclockwise.
                            matrix.postRotate(-1.0f * degree)

                            val rotated = Bitmap.createBitmap(
                                bitmap, 0, 0, bitmap.width,
                                bitmap.height, matrix, true
                            )

                            val layoutParams =
                                findViewById<ImageView>(R.id.iv_src).layoutParams as ConstraintLayout.LayoutParams
                            when (degree) {
                                90, 270 -> {
                                    // Example: a raw 4000×3000 bitmap with degree 90 gets ratio
                                    // "3000:4000", then stored width 3000 and height 4000.
                                    layoutParams.dimensionRatio = "" + this@PicRemoveMarkActivity.getVideoHeight() + ":" + this@PicRemoveMarkActivity.getVideoWidth()
                                    this@PicRemoveMarkActivity.setVideoWidth(bitmap.height)
                                    this@PicRemoveMarkActivity.setVideoHeight(bitmap.width)
                                }
                                else -> {
                                    // A 180-degree turn keeps the aspect, so the raw width:height
                                    // ratio is used.
                                    layoutParams.dimensionRatio = "" + this@PicRemoveMarkActivity.getVideoWidth() + ":" + this@PicRemoveMarkActivity.getVideoHeight()
                                }
                            }
                            findViewById<ImageView>(R.id.iv_src).requestLayout()
                            findViewById<ImageView>(R.id.iv_src).setImageBitmap(rotated)
                        } else {
                            val layoutParams =
                                findViewById<ImageView>(R.id.iv_src).layoutParams as ConstraintLayout.LayoutParams
                            // ConstraintLayout sizes the ImageView from this "W:H" string so the
                            // view matches the image aspect.
                            layoutParams.dimensionRatio =
                                "" + this@PicRemoveMarkActivity.getVideoWidth() + ":" + this@PicRemoveMarkActivity.getVideoHeight()
                            findViewById<ImageView>(R.id.iv_src).requestLayout()
                            findViewById<ImageView>(R.id.iv_src).setImageBitmap(bitmap)
                        }
                    }

                })
        }
    }

    private fun addMarkRect(xp: Float, yp: Float) {
        // Only one overlay is allowed; further taps are ignored until it is closed.
        if (markRectViews.size == 1) return

        val markView = VideoMarkView(this@PicRemoveMarkActivity, xp, yp)
        // -1 is MATCH_PARENT in both directions; the tap position is handed to VideoMarkView
        // itself.
        markView.layoutParams = FrameLayout.LayoutParams(-1, -1)
        markView.setListener(object : VideoMarkView.CloseListener {
            override fun onClose() {
                // The view is removed from both the layout and markRectViews so the save guard
                // sees the change.
                findViewById<MarkRectLayout>(R.id.remove_mark_layout_marks).removeView(markView)
                markRectViews.remove(markView)
                findViewById<MarkRectLayout>(R.id.remove_mark_layout_marks).requestLayout()
            }
        })

        findViewById<MarkRectLayout>(R.id.remove_mark_layout_marks).addView(markView)
        markRectViews.add(markView)
    }

    companion object launcher {
        /**
         * Puts the path under SRC_PATH, the key setupListeners reads.
         */
        fun start(context: Context, srcPath: String) {
            val intent = Intent(context, PicRemoveMarkActivity::class.java)
            intent.putExtra("SRC_PATH", srcPath)
            context.startActivity(intent)
        }
    }
}
