/*
 * Feeds banner slides to a Banner view, one full-size image per slide, taken from either a remote
 * URL or a local resource. The constructors guarantee at least one slide by substituting a single
 * empty BannerBean for a null or empty list. The rounded flag chosen at construction decides in
 * onCreateHolder whether slides are plain stretched ImageViews or centre-cropped RoundImageViews.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ft.extraslib.widget.RoundImageView;
import com.ft.net.bean.response.SliderDatas;
import com.youth.banner.adapter.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageBannerAdapter extends BannerAdapter<SliderDatas.BannerBean, RecyclerView.ViewHolder> {
    public Context context;

    /**
     * Read only in onCreateHolder, so changing it after holders exist affects only newly created
     * ones.
     */
    public boolean rounded = false;

    /**
     * @param mDatas 数据
     */
    public ImageBannerAdapter(List<SliderDatas.BannerBean> mDatas, Context context) {
        // The base class receives the raw list first. mDatas is then overwritten so that a null or
        // empty input becomes a one-item list; for example, null gives one empty slide.
        super(mDatas);

        if (mDatas == null || mDatas.isEmpty()) {
            this.mDatas = new ArrayList<>();
            this.mDatas.add(new SliderDatas.BannerBean());
        } else {
            this.mDatas = mDatas;
        }

        this.context = context;
        this.rounded = false;
    }

    /**
     * @param mDatas 数据
     */
    public ImageBannerAdapter(List<SliderDatas.BannerBean> mDatas, Context context, boolean rounded) {
        super(mDatas);

        if (mDatas == null || mDatas.isEmpty()) {
            this.mDatas = new ArrayList<>();
            this.mDatas.add(new SliderDatas.BannerBean());
        } else {
            this.mDatas = mDatas;
        }

        this.context = context;
        this.rounded = rounded;
    }

    @Override
    public int getItemViewType(int position) {
        // Every slide uses view type 0, the only type onCreateHolder builds a holder for.
        return 0;
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, SliderDatas.BannerBean data, int position, int size) {
        if (holder instanceof BannerViewHolder) {
            // An empty or null URL falls back to the bean's img_res value, which Glide loads as a
            // resource id after Integer.valueOf.
            if (TextUtils.isEmpty(data.getImgUrl())) {
                Glide.with(holder.itemView.getContext())
                        .load(Integer.valueOf(data.getImg_res()))
                        .into(((BannerViewHolder) holder).imageView);
            } else {
                Glide.with(holder.itemView.getContext())
                        .load(data.getImgUrl())
                        .into(((BannerViewHolder) holder).imageView);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (!rounded) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(layoutParams);

                imageView.setPadding(0, 0, 0, 0);
                // FIT_XY stretches the image to fill the slide, ignoring its aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                return new BannerViewHolder(imageView);
            } else {
                // Built from the adapter's stored context rather than the parent's, and cropped to
                // fill instead of stretched.
                RoundImageView imageView = new RoundImageView(context);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new BannerViewHolder(imageView);
            }
        }
        return null;
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public BannerViewHolder(@NonNull ImageView view) {
            super(view);
            this.imageView = view;
        }
    }
}
