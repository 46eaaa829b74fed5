/*
 * Carries the phone and code passed to the constructor; the field names are the serialized keys.
 */
package com.ft.net.bean.request;

/**
 * Body of api/watermark/loginphone: {"phone","code"}.
 */
public class LoginPhoneRequest {

    public String phone;
    public String code;

    public LoginPhoneRequest(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }
}
