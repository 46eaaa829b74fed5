/*
 * Adds nothing to BannerEvent except a distinct type; the list is passed straight to the parent.
 */
package com.ft.watermark.event;

import com.ft.net.bean.response.SliderDatas;

import java.util.List;

public class CenterBannerEvent extends BannerEvent {
    public CenterBannerEvent(List<SliderDatas.BannerBean> bannerBeans) {
        super(bannerBeans);
    }
}
