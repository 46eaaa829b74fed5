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

import com.ft.watermark.R;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * 图片加载
 */
public class GlideImageLoader implements g.n.a.a.w0.b {

	public static GlideImageLoader instance;

	/**
	 * Lazily creates the single instance, with a second check inside the class lock so that only
	 * one instance is assigned.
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
	public void c(@NonNull Context context, @NonNull String imgUrl, @NonNull ImageView imageView) {
		g.d.a.b.d(context).a(imgUrl).a(imageView);
	}

	@Override
	public void d(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
		((g.d.a.i) ((g.d.a.i) g.d.a.b.d(context)
				.a(url)
				.a(200, 200))
				.b())
				.a(new g.d.a.r.h_2().c(R.drawable.ic_default_image))
				.a(imageView);
	}

	@Override
	public void a(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
		g.d.a.b.d(context)
				.c()
				.a(url)
				.a(imageView);
	}

	/**
	 * Requests a 180×180 bitmap and rounds its corners with an 8f radius before display, with
	 * ic_default_image as the configured fallback.
	 */
	@Override
	public void b(final Context context, final String url, final ImageView imageView) {
		((g.d.a.i) ((g.d.a.i) ((g.d.a.i) g.d.a.b.d(context)
				.a()
				.a(url)
				.a(180, 180))
				.b())
				.a(0.5f))
				.a(new g.d.a.r.h_2().c(R.drawable.ic_default_image))
				.a(new g.d.a.r.l.b(imageView) {
					@Override
					public void c(Bitmap bitmap) {
						RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
						bitmapDrawable.setCornerRadius(8f);
						imageView.setImageDrawable(bitmapDrawable);
					}
				});
	}

	/**
	 * The callback gets a() when the load starts and b() when it ends, on both success and
	 * failure. Bitmaps for which the width/height check returns true go to longImageView and the
	 * plain ImageView is hidden; the others go the other way.
	 */
	@Override
	public void a(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView, final SubsamplingScaleImageView longImageView, final g.n.a.a.a1.e_2 callback) {
		g.d.a.b.d(context)
				.a()
				.a(url)
				.a(new g.d.a.r.l.e_2<Bitmap>(imageView) {
					@Override
					public void c(@Nullable Bitmap bitmap) {
						if (callback != null) {
							callback.b();
						}
						// A null bitmap still ends the load through b() but leaves both views'
						// visibility and content unchanged.
						if (bitmap != null) {
							boolean eqLongImg = g.n.a.a.h1.h_2.a(bitmap.getWidth(), bitmap.getHeight());
							longImageView.setVisibility(eqLongImg ? View.VISIBLE : View.GONE);
							imageView.setVisibility(eqLongImg ? View.GONE : View.VISIBLE);
							if (eqLongImg) {
								// 长图
								longImageView.setQuickScaleEnabled(true);
								longImageView.setZoomEnabled(true);
								longImageView.setPanEnabled(true);
								// Double-tap zoom animates over 100 ms.
								longImageView.setDoubleTapZoomDuration(100);
								longImageView.setMinimumScaleType(2);
								longImageView.setDoubleTapZoomDpi(2);
								longImageView.a(g.n.a.a.i1.g.e_2.a(bitmap), new g.n.a.a.i1.g.f_2(0, new PointF(0, 0), 0));
							} else {
								imageView.setImageBitmap(bitmap);
							}
						}
					}

					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable) {
						super.onLoadFailed(errorDrawable);
						if (callback != null) {
							callback.b();
						}
					}

					@Override
					public void onLoadStarted(@Nullable Drawable placeholder) {
						super.onLoadStarted(placeholder);
						if (callback != null) {
							callback.a();
						}
					}
				});
	}
}
