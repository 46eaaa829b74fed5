/*
 * Implements the picture-selector ImageEngine with Glide: plain loads, fixed-size centre-cropped
 * grid thumbnails, rounded folder covers, GIFs, and a preview load that picks between a normal
 * ImageView and a SubsamplingScaleImageView once the bitmap's size is known. getInstance hands out
 * one shared instance. The class holds no other state, so each method depends only on its
 * arguments.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.ft.watermark.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * 图片加载
 */
public class GlideImageLoader implements ImageEngine {

	public static GlideImageLoader instance;

	/**
	 * Creates the shared instance lazily; the second null check inside the lock stops two threads
	 * that both saw null from each creating one.
	 */
	public static GlideImageLoader getInstance() {
		if (instance == null) {
			synchronized (GlideImageLoader.class) {
				if (instance == null) {
					instance = new GlideImageLoader();
				}
			}
		}
		return instance;
	}

	@Override
	public void loadImage(@NonNull Context context, @NonNull String imgUrl, @NonNull ImageView imageView) {
		Glide.with(context).load(imgUrl).into(imageView);
	}

	@Override
	public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
		// Grid cells request a 200x200 decode, centre-cropped, with ic_default_image shown until
		// the image arrives.
		Glide.with(context)
				.load(url)
				.override(200, 200)
				.centerCrop()
				.apply(new RequestOptions().placeholder(R.drawable.ic_default_image))
				.into(imageView);
	}

	public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
		Glide.with(context)
				.asGif()
				.load(url)
				.into(imageView);
	}

	@Override
	public void loadFolderImage(final Context context, final String url, final ImageView imageView) {
		// Folder covers are requested at 180x180 and then scaled by sizeMultiplier 0.5, so Glide
		// decodes about 90x90 pixels before centre-cropping.
		Glide.with(context)
				.asBitmap()
				.load(url)
				.override(180, 180)
				.centerCrop()
				.sizeMultiplier(0.5f)
				.apply(new RequestOptions().placeholder(R.drawable.ic_default_image))
				.into(new BitmapImageViewTarget(imageView) {
					// Overriding setResource replaces the target's default of setting the bitmap
					// directly, so the cover is wrapped in a RoundedBitmapDrawable with an 8 pixel
					// corner radius instead.
					@Override
					protected void setResource(Bitmap bitmap) {
						RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
						bitmapDrawable.setCornerRadius(8f);
						imageView.setImageDrawable(bitmapDrawable);
					}
				});
	}

	/**
	 * The callback gets onShowLoading() when the load starts and onHideLoading() when it ends, on both success and
	 * failure. Bitmaps for which the width/height check returns true go to longImageView and the
	 * plain ImageView is hidden; the others go the other way.
	 */
	@Override
	public void loadImage(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView, final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback callback) {
		Glide.with(context)
				.asBitmap()
				.load(url)
				.into(new ImageViewTarget<Bitmap>(imageView) {
					@Override
					protected void setResource(@Nullable Bitmap bitmap) {
						if (callback != null) {
							callback.onHideLoading();
						}
						// A null bitmap still ends the load through onHideLoading() but leaves both views'
						// visibility and content unchanged.
						if (bitmap != null) {
							// The long-image decision comes only from MediaUtils.isLongImg on the
							// decoded width and height. Both visibilities are set every time, so a
							// reused pair of views never shows both.
							boolean eqLongImg = MediaUtils.isLongImg(bitmap.getWidth(), bitmap.getHeight());
							longImageView.setVisibility(eqLongImg ? View.VISIBLE : View.GONE);
							imageView.setVisibility(eqLongImg ? View.GONE : View.VISIBLE);
							if (eqLongImg) {
								// 长图
								longImageView.setQuickScaleEnabled(true);
								longImageView.setZoomEnabled(true);
								longImageView.setPanEnabled(true);
								longImageView.setDoubleTapZoomDuration(100);
								longImageView.setMinimumScaleType(2);
								longImageView.setDoubleTapZoomDpi(2);
								// The bitmap goes in with an explicit ImageViewState rather than
								// the view's own saved state.
								longImageView.setImage(ImageSource.bitmap(bitmap), new ImageViewState(0, new PointF(0, 0), 0));
							} else {
								imageView.setImageBitmap(bitmap);
							}
						}
					}

					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable) {
						// super.onLoadFailed keeps the target's normal error handling before the
						// loading indicator is hidden.
						super.onLoadFailed(errorDrawable);
						if (callback != null) {
							callback.onHideLoading();
						}
					}

					@Override
					public void onLoadStarted(@Nullable Drawable placeholder) {
						// super.onLoadStarted applies the placeholder first; the callback is told
						// to show loading only after that.
						super.onLoadStarted(placeholder);
						if (callback != null) {
							callback.onShowLoading();
						}
					}
				});
	}
}
