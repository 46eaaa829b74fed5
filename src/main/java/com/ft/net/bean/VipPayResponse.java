/*
 * Holds the payment reply that Gson fills from the JSON keys is_native, pay_info and pay_type,
 * with plain getters and setters; the same two key names is_native and pay_type also appear on
 * VipProduct.PayWay.
 */
package com.ft.net.bean;

import com.google.gson.annotations.SerializedName;

public class VipPayResponse {

    /**
     * Declared as an int, so a reply without an is_native key leaves it at 0.
     */
    @SerializedName("is_native")
    public int isNative;

    @SerializedName("pay_info")
    public String payInfo;

    @SerializedName("pay_type")
    public String payType;

    public int getIsNative() {
        return isNative;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public String getPayType() {
        return payType;
    }

    public void setIsNative(int isNative) {
        this.isNative = isNative;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
