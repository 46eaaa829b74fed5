/*
 * Holds the WeChat pay parameters parsed from JSON. Each getter returns its field unchanged, so a
 * key missing from the JSON reads as null.
 */
package com.ft.net.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The WeChat pay parameters carried as JSON in VipPayResponse.payInfo.
 */
public class WxPayModel {

    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    /**
     * The JSON key is package, a Java keyword, so Gson maps it onto packageName through this
     * annotation.
     */
    @SerializedName("package")
    public String packageName;
    public String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSign() {
        return sign;
    }
}
