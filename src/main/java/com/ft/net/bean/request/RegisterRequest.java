/*
 * Collects what a device registration sends: operating system name, version and language, maker
 * and model, app version name and code, channel fields, a nonce, mobile and password, and the
 * device ids. Every field is a string and its name is the JSON key. The setters store values
 * unchanged and check nothing, so the caller has to fill each field it needs; an unset one stays
 * null.
 */
package com.ft.net.bean.request;

/**
 * Body of api/watermark/center (device registration); the field names are the JSON keys.
 */
public class RegisterRequest {

    public String app_uuid;
    public String os_name;
    public String os_ver;
    public String os_lang;
    public String dev_manufacturer;
    public String dev_model;
    public String app_ver_name;
    public String app_ver_code;
    public String app_channel;
    public String app_channel_dev;
    public String nonce;
    public String mobile;
    public String password;
    /**
     * DensityUtils.getAndroidId, getImei and getMac return an empty string, not null, when a value
     * cannot be read, so ids filled from them arrive empty rather than missing.
     */
    public String android_id;
    public String oaid;
    public String imei;
    public String mac;

    public void setApp_uuid(String app_uuid) {
        this.app_uuid = app_uuid;
    }

    public void setOs_name(String os_name) {
        this.os_name = os_name;
    }

    public void setOs_ver(String os_ver) {
        this.os_ver = os_ver;
    }

    public void setOs_lang(String os_lang) {
        this.os_lang = os_lang;
    }

    public void setDev_manufacturer(String dev_manufacturer) {
        this.dev_manufacturer = dev_manufacturer;
    }

    public void setDev_model(String dev_model) {
        this.dev_model = dev_model;
    }

    public void setApp_ver_name(String app_ver_name) {
        this.app_ver_name = app_ver_name;
    }

    public void setApp_ver_code(String app_ver_code) {
        this.app_ver_code = app_ver_code;
    }

    public void setApp_channel(String app_channel) {
        this.app_channel = app_channel;
    }

    public void setApp_channel_dev(String app_channel_dev) {
        this.app_channel_dev = app_channel_dev;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
