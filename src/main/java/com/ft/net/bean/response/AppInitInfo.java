/*
 * Gson model of the app start-up reply, split into version, ad, test-user, banner and market
 * sections, each read from its JSON key into a nested object. The nested types are Serializable;
 * whether the whole object is depends on BaseEntity. The getters and setters only pass the fields
 * through.
 */
package com.ft.net.bean.response;

import com.ft.net.base.BaseEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppInitInfo extends BaseEntity {

    /**
     * 版本信息
     */
    @SerializedName("version_info") public VersionInfo versionInfo;
    /**
     * 广告信息
     */
    @SerializedName("ad_info") public AdInfo adInfo;
    /**
     * 测试用户状态
     */
    @SerializedName("test_user_status") public int testUserStatus;
    /**
     * banner
     */
    public SliderDatas slidershow;

    /**
     * Read from the tencent_market key, while slidershow above has no SerializedName, so its key
     * is its own field name.
     */
    @SerializedName("tencent_market") public TxMarket txMarket;

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public SliderDatas getSlidershow() {
        return slidershow;
    }

    public int getTestUserStatus() {
        return testUserStatus;
    }

    public TxMarket getTxMarket() {
        return txMarket;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setSlidershow(SliderDatas slidershow) {
        this.slidershow = slidershow;
    }

    public void setTestUserStatus(int testUserStatus) {
        this.testUserStatus = testUserStatus;
    }

    public void setTxMarket(TxMarket txMarket) {
        this.txMarket = txMarket;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    /**
     * Fields without SerializedName, such as ad_status or force_ad_switch, use their field names
     * as JSON keys; int fields stay 0 when their key is missing.
     */
    public static class AdInfo implements Serializable {

        public int ad_status;
        public AdSwitchBean ad_switch;
        public String version_audit;
        /**
         * 强制开启广告
         */
        public int force_ad_switch;
        public int ad_virtual;
        /**
         * 广告信息
         */
        @SerializedName("ad_activity") public List<AdActivityBean> adActivity;
    }


    /**
     * Every field uses its own name as its key; version arrives as a string and version_code
     * separately as an int, so each must be updated on its own.
     */
    public static class VersionInfo implements Serializable {
        public String kefu;
        /**
         * 是否展示版本更新提示框
         */
        public int show_dialog;

        public String version;//最新的版本号

        public String description;//描述内容
        public String file;//下载链接
        public int force;//是否强制更新
        public int version_code;
    }
}
