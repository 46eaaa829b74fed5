/*
 * Keeps the latest slider data and broadcasts its home, center and order parts as sticky EventBus
 * events, so subscribers that register later still receive the most recent banners.
 */
package com.ft.watermark.utils;

import com.ft.net.bean.response.SliderDatas;
import com.ft.watermark.event.CenterBannerEvent;
import com.ft.watermark.event.HomeBannerEvent;
import com.ft.watermark.event.OrderBannerEvent;

import org.greenrobot.eventbus.EventBus;

public class BannerManager {
    public static SliderDatas sliderDatas;

    public static SliderDatas getSliderData() {
        return sliderDatas;
    }

    public static void saveBanner(SliderDatas data) {
        // data must be non-null; each save replaces the sticky events of these three types.
        sliderDatas = data;
        EventBus.getDefault().postSticky(new HomeBannerEvent(sliderDatas.getHome()));
        EventBus.getDefault().postSticky(new CenterBannerEvent(sliderDatas.getCenter()));
        EventBus.getDefault().postSticky(new OrderBannerEvent(sliderDatas.getOrder()));
    }
}
