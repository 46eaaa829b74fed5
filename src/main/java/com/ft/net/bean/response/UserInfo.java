/*
 * Gson model of a logged-in user, covering identity, contact, VIP, ad, sign-in and sharing fields,
 * each filled from a JSON key; getters and setters pass values through unchanged. Keys follow the
 * field names except for isTest, which comes from is_test_user. Numeric fields stay 0 and strings
 * null when their key is absent.
 */
package com.ft.net.bean.response;

import com.ft.net.base.BaseEntity;
import com.google.gson.annotations.SerializedName;

public class UserInfo extends BaseEntity {

    /**
     * id, user_id, uid and member_id are separate fields read from separate keys; setting one
     * leaves the others as they are.
     */
    public String id;
    public String name;
    /**
     * Two fields in one declaration, read from the keys iconurl and avtarurl; the second keeps
     * that spelling in its key, getter and setter.
     */
    public String iconurl, avtarurl;
    public String gender, mobile;
    public String phone;
    public int member_ad_status;


    public int ad_vipnums;
    public String app_uuid;
    public String member_id;//会员id
    public int app_channel_dev;
    /**
     * Times are held as long in whatever unit the server sends; a millisecond value such as
     * 1700000000000 exceeds the int maximum of 2147483647 and needs long.
     */
    public long register_time;
    public long response_time;
    public String token;

    /**
     * vip is a String, separate from the int is_vip below; each is read from its own key.
     */
    public String vip;
    public long vip_expire_time;
    /**
     * Preformatted text that arrives with vip_expire_time; nothing here derives one from the
     * other, so changing one through its setter leaves the other unchanged.
     */
    public String vip_expire_time_format;
    @SerializedName("is_test_user")
    public int isTest;
    public int viptime_newdev_status;

    public int signin_nums;//签到次数
    public int is_forever;
    /**
     * Typed Object, so Gson stores whatever the JSON holds: a String for text, a Double for a
     * number (1700000000 becomes 1.7E9), a map or list for objects and arrays, or null.
     */
    public Object signin_time;
    public int is_register;

    public int is_vip;
    public int vipnums;
    public int viptime;

    public String user_id;

    public String uid;

    public int is_share;


    public int getAd_vipnums() {
        return ad_vipnums;
    }

    public int getApp_channel_dev() {
        return app_channel_dev;
    }

    public String getApp_uuid() {
        return app_uuid;
    }

    public String getAvtarurl() {
        return avtarurl;
    }

    public String getGender() {
        return gender;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getId() {
        return id;
    }

    public int getIsTest() {
        return isTest;
    }

    public int getIs_forever() {
        return is_forever;
    }

    public int getIs_register() {
        return is_register;
    }

    public int getMember_ad_status() {
        return member_ad_status;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public long getRegister_time() {
        return register_time;
    }

    public long getResponse_time() {
        return response_time;
    }

    public int getSignin_nums() {
        return signin_nums;
    }

    public Object getSignin_time() {
        return signin_time;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getVip() {
        return vip;
    }

    public long getVip_expire_time() {
        return vip_expire_time;
    }

    public String getVip_expire_time_format() {
        return vip_expire_time_format;
    }

    public int getVipnums() {
        return vipnums;
    }

    public int getViptime() {
        return viptime;
    }

    public int getViptime_newdev_status() {
        return viptime_newdev_status;
    }

    /**
     * Despite the is prefix, returns the raw int read from is_vip rather than a boolean.
     */
    public int isIs_vip() {
        return is_vip;
    }

    /**
     * Reads is_share, but the matching setter is named setIs_share, so the getter and setter names
     * do not pair up for bean-style tools.
     */
    public int isShared() {
        return is_share;
    }

    public void setAd_vipnums(int i) {
        ad_vipnums = i;
    }

    public void setApp_channel_dev(int app_channel_dev) {
        this.app_channel_dev = app_channel_dev;
    }

    public void setApp_uuid(String app_uuid) {
        this.app_uuid = app_uuid;
    }

    public void setAvtarurl(String avtarurl) {
        this.avtarurl = avtarurl;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets the field that Gson fills from is_test_user, named isTest in code.
     */
    public void setIsTest(int is_test_user) {
        isTest = is_test_user;
    }

    public void setIs_forever(int is_forever) {
        this.is_forever = is_forever;
    }

    public void setIs_register(int is_register) {
        this.is_register = is_register;
    }

    public void setIs_share(int is_share) {
        this.is_share = is_share;
    }

    public void setIs_vip(int i) {
        this.is_vip = i;
    }

    public void setMember_ad_status(int i) {
        member_ad_status = i;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRegister_time(long register_time) {
        this.register_time = register_time;
    }

    public void setResponse_time(long response_time) {
        this.response_time = response_time;
    }

    public void setSignin_nums(int signin_nums) {
        this.signin_nums = signin_nums;
    }

    public void setSignin_time(Object signin_time) {
        this.signin_time = signin_time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * Takes the raw long; vip_expire_time_format is not updated here.
     */
    public void setVip_expire_time(long l) {
        this.vip_expire_time = l;
    }

    public void setVip_expire_time_format(String vip_expire_time_format) {
        this.vip_expire_time_format = vip_expire_time_format;
    }

    public void setVipnums(int i) {
        vipnums = i;
    }

    public void setViptime(int i) {
        viptime = i;
    }

    public void setViptime_newdev_status(int viptime_newdev_status) {
        this.viptime_newdev_status = viptime_newdev_status;
    }
}
