/*
 * This activity is shown after a GIF is produced. On creation it asks for storage permissions,
 * copies the source file into the camera folder under a timestamped name, deletes the source,
 * plays the copy and records it in VideoInfoRepository. srcPath starts as the intent's path and
 * switches to the saved copy once the copy succeeds, so sharing after that uses the copy.
 * videoInfo and entityId are set only after that save, so delete and rename reach the repository
 * only after it finishes. Each repository change posts a SaveVideoEvent on RxBus.
 */
package com.ft.watermark.ui.video

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ft.watermark.R
import com.ft.watermark.event.SaveVideoEvent
import com.ft.watermark.objectbox.entity.VideoInfoEntity
import com.ft.watermark.ui.MainActivity
import com.ft.watermark.utils.BitmapUtil
import com.ft.watermark.utils.CommonUtil
import com.ft.watermark.utils.FileUtil
import com.ft.watermark.utils.LogUtils
import com.ft.watermark.utils.StatusBarUtils
import com.ft.watermark.utils.ToastUtils
import com.ft.watermark.utils.UIUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import app.util.StatsReporter
import app.base2.RecordActivity
import app.dialog2.MessageDialog
import app.dialog2.RenameDialog
import app.objectbox.VideoInfoRepository
import app.rxbus.RxBus

import com.blankj.utilcode.util.FileUtils

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_image_edit_finish.*

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class EditFinishImageActivity : RecordActivity() {

    /**
     * This is assigned only inside the granted-permission branch, so it stays uninitialised if
     * storage access is refused.
     */
    private lateinit var savePath: String
    private var srcPath: String? = null
    /**
     * This holds the id returned by the first put, and a rename writes it back onto videoInfo.
     */
    private var entityId:Long = 0L
    /**
     * This stays null until the copy into the album succeeds, and delete and rename skip the
     * repository while it is null.
     */
    private var videoInfo: VideoInfoEntity? = null

    /**
     * The system back action does not return to the previous screen; it opens MainActivity with
     * TO_WORKS and finishes this activity.
     */
    override fun onBackPressed() {
        returnToWorks()
    }


    companion object {

        /**
         * onCreate reads the path under SRC_PATH, and the file at that path is deleted once its
         * copy is saved.
         */
        fun launch(mContext: Context, targetPath: String) {
            val intent = Intent(mContext, EditFinishImageActivity::class.java)
            intent.putExtra("SRC_PATH", targetPath)
            mContext.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTransparentStatusBar(this)
        setContentView(R.layout.activity_image_edit_finish)
        // With a transparent status bar, the title bar would sit under it, so its top margin is
        // set to the status bar height and requestLayout applies the change.
        val statusHeight = UIUtils.getStatusBarHeight(this)
        (image_edit_finish_layout_title.layoutParams
            .apply { (this as ConstraintLayout.LayoutParams).topMargin = statusHeight.toInt() } as ConstraintLayout.LayoutParams).apply {
            image_edit_finish_layout_title.requestLayout()
        }

        srcPath = intent.getStringExtra("SRC_PATH")


        val srcName = FileUtil.getFileName(srcPath)
        // This only starts the permission request, which completes asynchronously, so the title
        // below is set before any saving happens.
        prepareSave()
        // The title drops ".gif" and everything after its first occurrence, so "cat.gif" shows as
        // "cat", and a name without ".gif" is shown whole.
        var fileName: String = if (srcName.contains(".gif")) {
            srcName.split(".gif")[0]
        } else {
            srcName
        }
        image_edit_finish_tv_title.text = fileName

        coded_iv_delete.setOnClickListener {
            showDeleteDialog()
        }

        coded_iv_rename.setOnClickListener {
            renameVideo( image_edit_finish_tv_title.text.trim().toString())
        }
        title_bar_iv_back.setOnClickListener {
            returnToWorks()
        }
        // Re-edit only finishes this screen and returns to the previous one, and the copy already
        // saved to the album is kept.
        title_bar_tv_re_edit.setOnClickListener {
            StatsReporter.reportEvent("handle_rebuild")
            finish()
        }
        coded_iv_share.setOnClickListener {
            shareGif(srcPath)
        }
    }

    private fun prepareSave() {
        showAdDialog()
        val fileName = FileUtil.getFileName(srcPath)
        saveToCamera(fileName)

    }


    private fun showDeleteDialog() {
        val messageDialog = MessageDialog(this)
        messageDialog.listener = object :MessageDialog.OnConfirmListener{
            override fun onConfirm() {
                // Before the save finishes, videoInfo is null, so nothing is removed, but the
                // success toast still shows and the activity still closes.
                videoInfo?.let {
                    VideoInfoRepository.remove(it)
                    RxBus.getDefault().post(SaveVideoEvent())
                }
                ToastUtils.showShort("删除成功")
                finish()
            }

        }
        messageDialog.show()
        messageDialog.setMessage("确认删除该视频吗？")
    }


    private fun returnToWorks() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("TO_WORKS",1)
        startActivity(intent)
        finish()
    }

    private fun shareGif(emojiPath: String?) {
        emojiPath?.let{
            val file = File(it)
            if (!file.exists()){
                ToastUtils.showShort("分享失败，请重试")
                return
            }
            // Integer division rounds down, so a file of 10.9 MiB gives 10 and passes, while 11
            // MiB or more is rejected.
            if (file.length()/ (1024*1024) > 10){
                ToastUtils.showShort("gif文件过大，请重新解析")
                return
            }
            val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
            val emoji = WXEmojiObject()
            emoji.emojiPath = it
            val msg = WXMediaMessage(emoji)
            val bitmap = BitmapFactory.decodeFile(it)
            // The scaled copy is square and ignores the aspect ratio; for a GIF the decoded bitmap
            // holds the first frame. A 120 x 120 frame comes back as the same bitmap, which is kept.
            val thumbBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true)
            if (thumbBitmap !== bitmap) bitmap.recycle()
            msg.thumbData = BitmapUtil.bitmapToByteArray(thumbBitmap,true)
            val req = SendMessageToWX.Req()
            // The timestamp suffix gives each share request its own transaction string.
            req.transaction = "gif" + System.currentTimeMillis()
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneSession
            api.sendReq(req)
        }

    }


    private fun renameVideo(curName:String) {
        val renameDialog = RenameDialog(this)
        renameDialog.listener = object :RenameDialog.OnRenameListener{
            override fun onConfirm(newName: String) {
                // The shown title changes even when videoInfo is still null and nothing is stored.
                image_edit_finish_tv_title.text = newName
                videoInfo?.apply {
                    // The id returned by the first put is set again so that this put targets the
                    // same stored record instead of adding a new one.
                    this.id = entityId
                    this.title = newName
                }
                videoInfo?.let {
                    VideoInfoRepository.put(it)
                    RxBus.getDefault().post(SaveVideoEvent())
                }
            }

        }
        renameDialog.show()
        renameDialog.setName(curName)
    }


   private fun saveToCamera(fileName: String) {
        RxPermissions(this)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe({
                if (it) {
                    //进行相册的保存操作
                    savePath = CommonUtil.getCameraPath() + File.separator + System.currentTimeMillis() + FileUtil.getFileSuffix(fileName)
                    copyToAlbum(srcPath, savePath)
                } else {
                    // When permission is refused, the dialog opened in prepareSave is closed and
                    // the screen exits, because nothing can be saved.
                    dismissDialog()
                    ToastUtils.showShort("没有存储权限，无法保存项目")
                    finish()
                }
            }, {
                it.printStackTrace()
            })
    }

    private fun copyToAlbum(src:String?,savepath: String) {
        //复制并删除
        src?.let {
            // The copy and the deletion of the source run on an IO thread, and then a single value
            // is emitted so the main-thread handler can show the result.
            Flowable.create(FlowableOnSubscribe<String> {
                FileUtils.copy(src,savepath)
                File(src).delete()
                it.onNext("成功")
            },BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    //扫描并显示保存的文件
                    LogUtils.i("savepath = $savepath")
                    // Later shares and the displayed GIF use the album copy, because the original
                    // file was deleted above.
                    srcPath = savepath
                    val gifDrawable = GifDrawable(srcPath!!)
                    findViewById<GifImageView>(R.id.image_edit_finish_iv).setImageDrawable(gifDrawable)
                    gifDrawable.start()
                    ToastUtils.showShort("视频已保存到相册")
                    dismissDialog()
                    FileUtils.notifySystemToScan(savepath)
                    val fileName = FileUtil.getFileName(savepath)
                    //加入视频到数据库
                    val indexOf = fileName.lastIndexOf(".")
                    val title = fileName.substring(0,indexOf)
                    val size: Long = FileUtil.getFileSize(File(savepath))
                    val createTime = System.currentTimeMillis()
                    // An id of 0 makes this a new record, and the id that put returns is kept in
                    // entityId for later renames.
                    videoInfo = VideoInfoEntity(0,savepath,size,"",createTime,title,"")
                    videoInfo?.let {
                        entityId = VideoInfoRepository.put(it)
                        RxBus.getDefault().post(SaveVideoEvent())
                    }
                },{
                    // On failure only a toast is shown, and srcPath and videoInfo keep their
                    // previous values.
                    ToastUtils.showShort("视频保存失败")
                })

        }

    }

}
