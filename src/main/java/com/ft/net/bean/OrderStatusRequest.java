/*
 * Holds the order status body: each setter stores one string as given, nothing is checked or
 * converted, and any field left unset stays null.
 */
package com.ft.net.bean;

/**
 * Body of api/watermark/orderstatus; the field names are the JSON keys.
 */
public class OrderStatusRequest {

    public String token;
    public String user_id;
    public String app_ver_code;
    public String nonce;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setApp_ver_code(String app_ver_code) {
        this.app_ver_code = app_ver_code;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
