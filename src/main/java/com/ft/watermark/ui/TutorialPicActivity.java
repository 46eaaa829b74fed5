/*
 * Shows one tutorial image full screen. start passes an id and an image URL as extras. initViews
 * closes the screen at once when the URL is empty; otherwise it reports a visit with the id, loads
 * the image with Glide and keeps the decoded bitmap in a field. A long press then saves that
 * bitmap, if it has arrived, and launches another installed app.
 */
package com.ft.watermark.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ft.watermark.R;
import com.ft.watermark.utils.ImageUtils;
import com.ft.watermark.utils.ToastUtils;

import app.base.BaseActivity;
import app.util.StatsReporter;

public class TutorialPicActivity extends BaseActivity {

    public static void start(Context context, String id, String content) {
        Intent intent = new Intent(context, TutorialPicActivity.class);
        intent.putExtra("ID", id);
        intent.putExtra("CONTENT", content);
        context.startActivity(intent);
    }

    public ImageView imageView;
    public ProgressBar progressBar;
    /**
     * Null until Glide delivers the image; the long-press handler checks it, so a press before
     * loading skips the save.
     */
    public Bitmap bitmap;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tutorial_pic;
    }

    @Override
    public void initViews() {
        imageView = findViewById(R.id.image_view);
        progressBar = findViewById(R.id.progress);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String imgUrl = getIntent().getStringExtra("CONTENT");
        String id = getIntent().getStringExtra("ID");
        // finish does not return from initViews, so the else branch is what keeps the empty-URL
        // case from loading anything.
        if (TextUtils.isEmpty(imgUrl)) {
            finish();
        }else {
	        if (!TextUtils.isEmpty(id)){
		        StatsReporter.reportEventPair("tutorial_visit","type",id);
	        }
	        // A CustomTarget is used instead of loading straight into the view so the bitmap can
	        // also be kept for saving; onLoadCleared leaves both the view and the field untouched.
	        Glide.with(imageView).asBitmap()
			        .load(imgUrl)
			        .into(new CustomTarget<Bitmap>() {
				        @Override
				        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
					        progressBar.setVisibility(View.GONE);
					        imageView.setImageBitmap(bitmap = resource);
				        }

				        @Override
				        public void onLoadCleared(@Nullable Drawable placeholder) {

				        }
			        });
	        imageView.setOnLongClickListener(new View.OnLongClickListener() {
		        @Override
		        public boolean onLongClick(View v) {
			        //保存到相册
			        if (bitmap != null) {
				        ImageUtils.saveMagic(bitmap);
				        ToastUtils.showShort("已保存到相册");
			        }

			        //启动微信
			        Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
			        if (intent != null && getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
				        intent.setAction("android.intent.action.VIEW");
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        try {
					        startActivity(intent);
				        } catch (ActivityNotFoundException ignored) {
				        }
			        }
			        // Returning true consumes the long press, so it is not also handled as a
			        // click.
			        return true;
		        }
	        });
        }
    }
}
