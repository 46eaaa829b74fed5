/*
 * Binds an ad-activity bean to views: Glide loads the bean's image into the ImageView, and the
 * image, plus an optional container, open the bean's route on click.
 */
package com.ft.watermark.utils;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.ft.net.bean.response.AdActivityBean;
import com.ft.watermark.utils.route.RouteHelper;

import com.bumptech.glide.Glide;

public class ActFillUtils {


    public static void fillAd(ImageView imgAd, AdActivityBean adBean) {
        // A null container means only the image gets a click listener.
        fillAd(null, imgAd, adBean);
    }

    /** 填充activity */
    public static void fillAd(ViewGroup activity, ImageView imgAd, AdActivityBean adBean) {
        // A null bean leaves the views untouched; otherwise imgAd must be non-null, since its
        // context drives both image loading and routing.
        if (adBean != null) {
            Glide.with(imgAd.getContext()).load(adBean.getImg()).into(imgAd);
            if (activity != null) {
                activity.setOnClickListener(v -> RouteHelper.autoRoute(adBean, imgAd.getContext()));
            }
            imgAd.setOnClickListener(v -> RouteHelper.autoRoute(adBean, imgAd.getContext()));
        }
    }
}
