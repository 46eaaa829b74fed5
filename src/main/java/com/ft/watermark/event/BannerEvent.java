/*
 * Event carrying a list of SliderDatas.BannerBean. Its subclasses reuse this constructor and
 * differ only by class, and getBanners returns the same list reference it was given.
 */
package com.ft.watermark.event;

import com.ft.net.bean.response.SliderDatas;

import java.util.List;

public class BannerEvent {
    public List<SliderDatas.BannerBean> bannerBeans;


    public BannerEvent(List<SliderDatas.BannerBean> bannerBeans) {
        this.bannerBeans = bannerBeans;
    }

    public List<SliderDatas.BannerBean> getBanners() {
        return bannerBeans;
    }

}
