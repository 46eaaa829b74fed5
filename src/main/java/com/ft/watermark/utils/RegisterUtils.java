/*
 * Builds the device registration request from system settings, build info, locale, app version and
 * channel helpers, and the API client's default headers. Each call creates a new request with a
 * new nonce, and nothing is cached.
 */
package com.ft.watermark.utils;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ft.net.bean.request.RegisterRequest;
import com.ft.watermark.App;

import app.util.AppChannel;
import app.util.DensityUtils;
import app.net.ApiClient;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/*获取注册参数*/
public class RegisterUtils {

    /**
     * Shared across calls; nextInt(10000000) below yields a nonce from 0 to 9999999.
     */
    public static final Random random = new Random();

    public static RegisterRequest getRegisterParam() {
        String versionCode = String.valueOf(StatUtils.getVersionCode(App.instance));
        String nonce = String.valueOf(random.nextInt(10000000));//随机数

        RegisterRequest request = new RegisterRequest();
        String android_id = Settings.Secure.getString(App.instance.getContentResolver(), Settings.Secure.ANDROID_ID);//androidId
        // When ANDROID_ID is empty or null, a fresh random UUID is used instead, so app_uuid then
        // differs on every call.
        if (TextUtils.isEmpty(android_id)) {
            android_id = UUID.randomUUID().toString();
        }
        request.setApp_uuid(android_id);
        request.setOs_name("Android");
        request.setOs_ver(Build.VERSION.RELEASE);//系统版本
        request.setOs_lang(Locale.getDefault().toString());//系统语言
        request.setDev_manufacturer(Build.MANUFACTURER);//设备制造商
        request.setDev_model(Build.MODEL);//设备型号
        request.setApp_ver_name(StatUtils.getVersionName(App.instance));//App Version Name
        request.setApp_ver_code(versionCode);//App Version Code
        request.setApp_channel(AppChannel.getChannelPrefix());//App 主渠道
        request.setApp_channel_dev(AppChannel.getChannelSuffix());//次渠道
        request.setNonce(nonce);//随机数
        // Mobile and password are sent as empty strings rather than left unset.
        request.setMobile("");
        request.setPassword("");
        request.setAndroid_id(DensityUtils.getAndroidId(App.instance));
        // Read from the API client's default header map and cast to String, so a non-String value
        // stored there would throw ClassCastException.
        request.setOaid((String) ApiClient.getInstance().getDefaultHeaders().get("oaid"));
        request.setImei(DensityUtils.getImei(App.instance));
        request.setMac(DensityUtils.getMac(App.instance));
        return request;
    }

}
