/*
 * Shows a menu of video and image tools and a section of recommended apps, and routes the user's
 * choice to the matching tool screen. A tool tap in onClick first checks login, then
 * requestAndStart asks for storage permissions. openPicker opens the gallery with the function
 * number as its request code, and onActivityResult checks the picked file and switches on that
 * code to launch the tool. initViews fetches the recommended-app list, which decides whether that
 * section shows and fills appList for getAppFile. needRefresh is shared by the image-conversion
 * callbacks and onResume, so the loading indicator comes back if the screen resumes
 * mid-conversion.
 */
package com.ft.watermark.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.core.AppEnv;
import app.watermark.net.WatermarkApi;
import app.callback.SuccessListener;
import app.adapter.GlideImageLoader;
import app.base.BaseActivity;
import app.util.StatsReporter;
import app.net.ApiClient;
import app.response.ResponseTransformer;
import app.scheduler.Schedulers;
import app.session.UserSession;

import butterknife.BindView;
import butterknife.OnClick;

import com.ft.watermark.R;
import com.ft.watermark.model.RecommendAppResponse;
import com.ft.watermark.ui.me.LoginActivity;
import com.ft.watermark.ui.removeonline.WaterMarkOnlineActivity;
import com.ft.watermark.ui.video.RemoveMarkHandActivity;
import com.ft.watermark.ui.video.VideoAccelerateActivity;
import com.ft.watermark.ui.video.VideoCutActivity;
import com.ft.watermark.ui.video.VideoCutToGifActivity;
import com.ft.watermark.ui.video.VideoMirrorActivity;
import com.ft.watermark.ui.video.VideoModMd5Activity;
import com.ft.watermark.ui.video.VideoMuteActivity;
import com.ft.watermark.ui.video.VideoResizeActivity;
import com.ft.watermark.ui.video.VideoReverseActivity;
import com.ft.watermark.utils.BitmapUtil;
import com.ft.watermark.utils.CommonUtil;
import com.ft.watermark.utils.DownloadAppTask;
import com.ft.watermark.utils.PackageUtil;
import com.ft.watermark.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

public class FunctionActivity extends BaseActivity {
    @BindView(R.id.watermark_online_layout_title)
    public RelativeLayout watermarkOnlineLayoutTitle;
    @BindView(R.id.home_layout_function_2)
    public GridLayout homeLayoutFunction2;
    @BindView(R.id.home_view_labe_4)
    public View homeViewLabe4;
    @BindView(R.id.all_layout_total)
    public LinearLayout allLayoutTianwang;
    @BindView(R.id.all_layout_scanner)
    public LinearLayout allLayoutScanner;
    @BindView(R.id.all_layout_weather)
    public LinearLayout allLayoutWeather;
    @BindView(R.id.all_layout_watermark)
    public LinearLayout allLayoutWatermark;
    @BindView(R.id.all_layout_recommend)
    public LinearLayout allLayoutRecommend;
    @BindView(R.id.status_bar_view)
    public View statusBarView;
    //视频功能item
    @BindView(R.id.all_video_item_remove_mark)
    public LinearLayout videoRemove;
    @BindView(R.id.all_video_item_cut_time)
    public LinearLayout videoCutTime;
    @BindView(R.id.all_video_item_resize)
    public LinearLayout videoResize;
    @BindView(R.id.all_video_item_mute)
    public LinearLayout videoMute;
    @BindView(R.id.all_video_item_md5)
    public LinearLayout videoToMd5;
    @BindView(R.id.all_video_item_acce)
    public LinearLayout videoAcce;
    @BindView(R.id.all_video_item_reverse)
    public LinearLayout videoReverse;
    @BindView(R.id.all_video_item_mirror)
    public LinearLayout videoMirror;
    @BindView(R.id.all_video_item_2_gif)
    public LinearLayout video2Gif;
    //图片功能item
    @BindView(R.id.all_pic_item_remove_mark)
    public LinearLayout picRemove;
    @BindView(R.id.all_video_item_online)
    public LinearLayout videoRemoveOnline;
    @BindView(R.id.view_help)
    public View viewHelp;
    /**
     * True only while the PNG conversion for image watermark removal is running. It is set before
     * the conversion starts and cleared in either converter callback; onResume reads it.
     */
    public boolean needRefresh;

    /**
     * Stays null until the recommend request in initViews succeeds; the error path does not touch
     * it, and getAppFile iterates it directly.
     */
    public List<RecommendAppResponse.ApplistBean> appList;


    /***
     * 启动打开相册功能
     *
     * @param functionId 功能ID
     */
    public static void startFunction(FunctionActivity activity, int functionId) {
        // Called from the permission callback in requestAndStart. functionId becomes the picker
        // request code that onActivityResult later switches on.
        activity.openPicker(functionId);
    }

    /**
     * Linear search of appList by server app ID that returns the file of the first match. When no
     * entry matches, it returns an empty string, which downloadAndInstall then receives as its
     * URL. For example, the multiple-app button looks up ID 573.
     */
    public final String getAppFile(int id) {
        for (RecommendAppResponse.ApplistBean app : appList) {
            if (app.getId() == id) {
                return app.getFile();
            }
        }
        return "";
    }

    /**
     * Asks for write and read storage together. The emitted Boolean is true only when both are
     * granted; otherwise a toast is shown and no picker opens. The subscription is registered
     * through addDisposable.
     */
    public final void requestAndStart(int functionId) {
        addDisposable(new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe((Consumer<Boolean>) granted -> {
                    if (granted) {
                        startFunction(FunctionActivity.this, functionId);
                    } else {
                        ToastUtils.showShort("没有存储权限，无法使用功能");
                    }
                }));
    }

    @Override
    public void initViews() {
        // switchX == 1 shows the recommend section and any other value hides it. A failed request
        // also hides it and leaves appList as it was.
        addDisposable(ApiClient.createService(WatermarkApi.class).getRecommendAppList(ApiClient.getInstance().getDefaultHeaders())
                .compose(ResponseTransformer.resultTransformer())
                .compose(Schedulers.getInstance().applySchedulers())
                .subscribe((Consumer<RecommendAppResponse>) response -> {
                    allLayoutRecommend.setVisibility(response.getSwitchX() == 1 ? View.VISIBLE : View.GONE);
                    appList = response.getApplist();
                }, (Consumer<Throwable>) throwable -> allLayoutRecommend.setVisibility(View.GONE)));
    }


    /**
     * 检查是否已经登录
     *
     * @return boolean
     */
    public final boolean checkLoggedIn() {
        // When not registered, this opens LoginActivity and returns false, so onClick stops.
        // Nothing here resumes the tapped tool after login; the user must tap again.
        if (UserSession.isRegistered()) {
            return true;
        }
        LoginActivity.start(this);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result other than RESULT_OK, and the result is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (data != null) {
            List<LocalMedia> selected = PictureSelector.obtainMultipleResult(data);
            // Only the first selected item is used; get(0) expects the picker to return at least
            // one item.
            LocalMedia media = selected.get(0);
            //判断时长
            if (media.getDuration() < 1000 * 5 && requestCode != 10) {
                ToastUtils.showShort("视频不能少于5秒");
                return;
            }
            // On Android Q and later the picker's transformed copy path is used, matching
            // isAndroidQTransform(true) in openPicker; earlier versions use the original path.
            String videoPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                    media.getAndroidQToPath() : media.getPath();
            //判断是否损坏
            Glide.with(AppEnv.getInstance().getContext())
                    .load(Uri.fromFile(new File(videoPath)))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            ToastUtils.showShort("此视频已损坏");
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Codes 1 to 9 come from the tool taps in onClick through
                            // requestAndStart. Each launches its screen with the path and the
                            // duration in milliseconds; an unknown code does nothing.
                            switch (requestCode) {
                                case 1://视频 去水印
                                    RemoveMarkHandActivity.Companion.start(FunctionActivity.this, videoPath, media.getDuration());
                                    break;
                                case 2://视频 尺寸
                                    VideoResizeActivity.Companion.start(FunctionActivity.this, videoPath, media.getDuration());
                                    break;
                                case 3://时长裁剪
                                    VideoCutActivity.Companion.launch(FunctionActivity.this, videoPath, media.getDuration());
                                    break;
                                case 4://视频 消音
                                    VideoMuteActivity.Companion.start(FunctionActivity.this, videoPath, media.getDuration());
                                    break;
                                case 5://md5
                                    VideoModMd5Activity.Companion.start(FunctionActivity.this, videoPath, media.getDuration());
                                    break;
                                case 6://视频变速
                                    VideoAccelerateActivity.Companion.start(FunctionActivity.this, videoPath, media.getDuration());
                                    break;
                                case 7://视频 倒放
                                    VideoReverseActivity.Companion.start(FunctionActivity.this, videoPath, media.getDuration());
                                    break;
                                case 8://视频 镜像
                                    VideoMirrorActivity.Companion.start(FunctionActivity.this, videoPath, media.getDuration());
                                    break;
                                case 9://快速转gif
                                    VideoCutToGifActivity.Companion.start(FunctionActivity.this, videoPath, media.getDuration());
                                    break;
                                case 10://图片去水印
                                    // The flag and loading indicator are raised before the
                                    // asynchronous PNG conversion, and both converter callbacks
                                    // lower them again.
                                    setNeedRefresh(FunctionActivity.this, true);
                                    showLoading();
                                    // The temporary PNG goes in the DCIM temp folder and is named
                                    // with the current time in milliseconds, so repeated
                                    // conversions write separate files.
                                    String tempCov = CommonUtil.getDCIMTemp() + File.separator + "tempCov_" + System.currentTimeMillis() + ".png";
                                    BitmapUtil.convertToPng(videoPath, tempCov, new SuccessListener<String>() {
                                        @Override
                                        public void onSuccess(String result) {
                                            setNeedRefresh(FunctionActivity.this, false);
                                            hideLoading();
                                            PicRemoveMarkActivity.launcher.start(FunctionActivity.this, result);
                                        }

                                        // Handled as the conversion failure case here: it clears
                                        // the flag, hides loading and shows the wrong-format toast
                                        // instead of opening the editor.
                                        @Override
                                        public void onStart() {
                                            setNeedRefresh(FunctionActivity.this, false);
                                            hideLoading();
                                            ToastUtils.showShort("图片格式有误");
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                    }).submit();


        }
    }

    /**
     * Recommend buttons open their app when installed and report an open event. Otherwise they
     * download the file found by server app ID and report a click event. Tool buttons require
     * login, report an entry event with the tool's name, then start the picker with their function
     * ID.
     */
    @OnClick({R.id.back_layout, R.id.all_pic_item_remove_mark, R.id.all_video_item_remove_mark, R.id.all_video_item_cut_time,
            R.id.all_video_item_resize, R.id.all_video_item_mute, R.id.all_video_item_md5, R.id.all_video_item_2_gif, R.id.all_video_item_acce, R.id.all_video_item_reverse, R.id.all_video_item_mirror,
            R.id.all_video_item_online, R.id.recommend_y8, R.id.recommend_multiple, R.id.recommend_scanner, R.id.recommend_watermark})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recommend_multiple://应用多开
                // The package name decides the installed check, while the server ID 573 picks the
                // download file from appList.
                if (!openAppIfInstalled("com.ft.multiple.mapp")) {
                    downloadAndInstall(getAppFile(573), "multiple");
                    StatsReporter.reportEvent("recommend_click_multiple");
                } else {
                    StatsReporter.reportEvent("recommend_open_multiple");
                }
                break;
            case R.id.recommend_y8://y8
                if (!openAppIfInstalled("com.hqtwtq.y8")) {
                    downloadAndInstall(getAppFile(3), "tianwang");
                    StatsReporter.reportEvent("recommend_click_y8");
                } else {
                    StatsReporter.reportEvent("recommend_open_y8");
                }
                break;
            case R.id.recommend_scanner://拍照扫描
                if (!openAppIfInstalled("com.ft.scanner")) {
                    downloadAndInstall(getAppFile(570), "scanner");
                    StatsReporter.reportEvent("recommend_click_scanner");
                } else {
                    StatsReporter.reportEvent("recommend_open_scanner");
                }

                break;
            case R.id.recommend_watermark:
                if (!openAppIfInstalled("com.ft.texttrans")) {
                    downloadAndInstall(getAppFile(572), "texttrans");
                    StatsReporter.reportEvent("recommend_click_watermark");
                } else {
                    StatsReporter.reportEvent("recommend_open_text_trans");
                }
                break;
            // Back only reports the event and closes this screen.
            case R.id.back_layout:
                StatsReporter.reportEvent("all_fun_page_back_click");
                this.finish();
                break;
            case R.id.all_pic_item_remove_mark://图片 去水印
                // return instead of break means that when the user is not logged in, neither the
                // stats event nor the picker runs.
                if (!checkLoggedIn()) {
                    return;
                }
                StatsReporter.reportEventPair("all_fun_entry_click", "name", "图片去水印");
                // 10 is the image watermark function; openPicker and onActivityResult both treat
                // this value as the image path.
                requestAndStart(10);
                break;
            case R.id.all_video_item_remove_mark://视频 去水印
                if (!checkLoggedIn()) {
                    return;
                }
                StatsReporter.reportEventPair("all_fun_entry_click", "name", "视频去水印");
                requestAndStart(1);
                break;
            case R.id.all_video_item_2_gif://快速转gif
                if (!checkLoggedIn()) {
                    return;
                }
                StatsReporter.reportEventPair("all_fun_entry_click", "name", "视频转GIF");
                requestAndStart(9);
                break;
            case R.id.all_video_item_md5://md5
                if (!checkLoggedIn()) {
                    return;
                }
                StatsReporter.reportEventPair("all_fun_entry_click", "name", "MD5转码");
                requestAndStart(5);
                break;
            case R.id.all_video_item_cut_time://时长裁剪
                if (!checkLoggedIn()) {
                    return;
                }
                StatsReporter.reportEventPair("all_fun_entry_click", "name", "时长裁剪");
                requestAndStart(3);
                break;
            case R.id.all_video_item_resize://视频尺寸
                if (!checkLoggedIn()) {
                    return;
                }
                StatsReporter.reportEventPair("all_fun_entry_click", "name", "视频尺寸");
                requestAndStart(2);
                break;
            case R.id.all_video_item_mute://视频消音
                if (!checkLoggedIn()) {
                    return;
                }
                StatsReporter.reportEventPair("all_fun_entry_click", "name", "视频消音");
                requestAndStart(4);
                break;
            case R.id.all_video_item_acce://视频变速
                if (!checkLoggedIn()) {
                    return;
                }
                StatsReporter.reportEventPair("all_fun_entry_click", "name", "视频变速");
                requestAndStart(6);
                break;
            case R.id.all_video_item_reverse://视频倒放
                if (!checkLoggedIn()) {
                    return;
                }
                StatsReporter.reportEventPair("all_fun_entry_click", "name", "视频倒放");
                requestAndStart(7);
                break;
            case R.id.all_video_item_mirror://视频镜像
                if (!checkLoggedIn()) {
                    return;
                }
                StatsReporter.reportEventPair("all_fun_entry_click", "name", "视频镜像");
                requestAndStart(8);
                break;
            // Link watermark removal needs login but no storage permission or picker; it opens its
            // screen directly.
            case R.id.all_video_item_online://链接去水印
                if (!checkLoggedIn()) {
                    return;
                }
                StatsReporter.reportEventPair("all_fun_entry_click", "name", "链接去水印");
                Intent intent = new Intent(this, WaterMarkOnlineActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The loading indicator is shown again when a conversion is still pending, because only
        // the converter's callbacks clear needRefresh.
        if (needRefresh) {
            showLoading();
        }
    }


    /**
     * Static setter used from the converter's anonymous callbacks; it returns the value it was
     * given.
     */
    public static boolean setNeedRefresh(FunctionActivity activity, boolean need) {
        activity.needRefresh = need;
        return need;
    }


    /**
     * Function 10 passes 1 to openGallery and every other function passes 2; the rest of the
     * settings are the same. forResult(functionId) makes the function ID the request code.
     * videoMinSecond(5) mirrors the 5000 ms check in onActivityResult.
     */
    public final void openPicker(int functionId) {
        //去水印
        if (functionId == 10) {
            PictureSelectionModel selector = PictureSelector.create(this).openGallery(1);
            selector.imageEngine(GlideImageLoader.getInstance());
            selector.imageSpanCount(4);
            // Single selection with isSingleDirectReturn(true) returns as soon as one item is
            // picked, which is why onActivityResult reads only the first item.
            selector.selectionMode(1);
            selector.withAspectRatio(1, 1);
            selector.maxSelectNum(2);
            selector.isPreviewImage(true);
            selector.isZoomAnim(true);
            selector.isSingleDirectReturn(true);
            selector.isCamera(false);
            selector.isPreviewVideo(false);
            selector.isEnableCrop(false);
            selector.isAndroidQTransform(true);
            selector.videoMaxSecond(0);
            selector.videoMinSecond(5);
            selector.forResult(functionId);
        } else {
            PictureSelectionModel selector = PictureSelector.create(this).openGallery(2);
            selector.imageEngine(GlideImageLoader.getInstance());
            selector.imageSpanCount(4);
            selector.selectionMode(1);
            selector.withAspectRatio(1, 1);
            selector.maxSelectNum(2);
            selector.isPreviewImage(true);
            selector.isZoomAnim(true);
            selector.isSingleDirectReturn(true);
            selector.isCamera(false);
            // In this branch functionId is never 10, so this expression is always true.
            selector.isPreviewVideo(functionId != 10);
            selector.isEnableCrop(false);
            selector.isAndroidQTransform(true);
            selector.videoMaxSecond(0);
            selector.videoMinSecond(5);
            selector.forResult(functionId);
        }
    }

    /**
     * 下载并安装
     */
    public void downloadAndInstall(String url, String fileName) {
        // Uses the same permission request as requestAndStart. fileName is passed as both the
        // second and third task arguments, and url may be the empty string from getAppFile.
        addDisposable(new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe((Consumer<Boolean>) granted -> {
                    if (granted) {
                        new DownloadAppTask(FunctionActivity.this, false).execute(url, fileName, fileName);
                    } else {
                        Toast.makeText(FunctionActivity.this, "没有存储权限，无法安装应用", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * 已安装则直接打开应用
     */
    public final boolean openAppIfInstalled(String packageName) {
        // Returns true only when the package is installed and a launch was requested. onClick uses
        // false to fall back to downloading.
        if (PackageUtil.isInstalled(this, packageName)) {
            PackageUtil.startAppByPackageName(this, packageName);
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        // Layout resource that holds the view ids referenced by the @BindView and @OnClick
        // annotations.
        return R.layout.activity_functions;
    }

}
