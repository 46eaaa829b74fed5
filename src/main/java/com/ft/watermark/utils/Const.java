/*
 * Shared string constants; interface fields are implicitly public, static and final.
 */
package com.ft.watermark.utils;

public interface Const {
    String TAG_PARSE_VIDEO = "parse_video";
    String TAG_AD_SHARE = "tag_ad_share";

    String OAID = "";

    //迅王授权
    public static final String XW_APP_ID = "YOUR_XW_APP_ID";
    public static final String XW_APP_SECRET = "YOUR_XW_APP_SECRET";
}
