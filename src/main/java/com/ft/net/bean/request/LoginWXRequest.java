/*
 * Holds the WeChat sign-in fields of the third-party login body. Each setter stores one value as
 * given, and a field never set stays null in the request.
 */
package com.ft.net.bean.request;

/**
 * Body of api/watermark/loginthird, filled from the WeChat sign-in answer.
 */
public class LoginWXRequest {

    public String openid;
    public String uid;
    public String name;
    public String gender;
    public String iconurl;

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }
}
