/*
 * Shows a finished picture on its own screen, asks the media scanner to index it, and lets the
 * user either share it to one matching share screen or close the screen. start passes the file
 * path as the src_path extra. onCreate looks up the views, then initViews reads that path to load
 * the image and wire up the two buttons. loadBannerAd adds a banner only when ADSwitcher allows
 * ads.
 */
package com.ft.watermark.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ft.watermark.App;
import com.ft.watermark.R;
import com.ft.watermark.utils.ADSwitcher;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import app.ad.banner.BannerAd;
import app.ad.base.BannerCallback;
import app.base2.RecordActivity;

import java.io.File;
import java.util.List;

public class PicEditFinishActivity extends RecordActivity {

    public ImageView closeButton;
    public ImageView imageView;

    public FrameLayout adContainer;

    /**
     * The path is the only input; initViews reads it back under the same src_path key.
     */
    public static void start(Context context, String srcPath) {
        Intent intent = new Intent(context, PicEditFinishActivity.class);
        intent.putExtra("src_path", srcPath);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pic_edit_finish);

        View statusBarView = findViewById(R.id.status_bar_view);
        adContainer = findViewById(R.id.layout_ads);
        imageView = findViewById(R.id.image_view);
        shareButton = findViewById(R.id.share_button);
        closeButton = findViewById(R.id.close_button);

        // initViews must run after the lookups above, since it loads the image into imageView and
        // sets listeners on shareButton and closeButton.
        initViews();

        loadBannerAd();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    public final void initViews(){
        String srcPath = getIntent().getStringExtra("src_path");
        // Asks the system media scanner to index the saved file so that other apps listing
        // pictures can find it.
        FileUtils.notifySystemToScan(srcPath);
        Glide.with(this)
            .load(srcPath)
            .into(imageView);

        shareButton.setOnClickListener((v)->{
            shareImage(srcPath);
        });

        closeButton.setOnClickListener((v)->{
            finish();
        });
    }

    public TextView shareButton;
    
    public BannerAd adView;

    public final void loadBannerAd() {
        // With ads turned off, the container stays empty and adView stays null.
        if (!ADSwitcher.isShowAd()){
            return;
        }

        adView = new BannerAd(this);
        // On close, the callback empties the container through the static getAdContainer, which
        // removes the banner's views.
        adView.setCallback(new BannerCallback(){
            @Override
            public void onAdClose() {
                getAdContainer(PicEditFinishActivity.this).removeAllViews();
            }
        });
        adView.loadBanner(adContainer, "YOUR_BANNER_AD_SLOT_ID");
    }

    // Shares the image straight to WeChat's image share screen, if it is installed
    public final void shareImage(String path){
        Intent intent = new Intent(Intent.ACTION_SEND);
        // NEW_TASK is needed because the intent is started from the application context, not from
        // this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("image/*");
        // The query only finds installed targets for an image send. MATCH_DEFAULT_ONLY keeps the
        // activities that accept the default category, which is what startActivity will resolve.
        List<ResolveInfo> lists = App.application.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        if (lists != null && lists.size() > 0) {
            boolean canGo = false;
            // The loop stops at the first activity whose class name contains the share-image
            // screen name. Only then is the file attached and the intent pinned to that package
            // and class.
            for (ResolveInfo info : lists) {
                if (info.activityInfo.name.contains("com.tencent.mm.ui.tools.ShareImgUI")) {
                    // The file is passed as a content URI from the FileProvider with authority
                    // <package>.fileProvider, which has to match a provider declared in the
                    // manifest.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(App.application,
                            getApplicationContext().getPackageName()+".fileProvider",
                            new File(path)));
                    intent.setPackage(info.activityInfo.packageName);
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    canGo = true;
                    break;
                }
            }
            // If no activity matched, nothing is started and the user gets no feedback.
            if (canGo) {
                App.application.startActivity(intent);
            }
        }
    }

    /**
     * Static accessor used by the banner callback to reach this activity's container.
     */
    public static FrameLayout getAdContainer(PicEditFinishActivity activity){
        return activity.adContainer;
    }
}
