package com.ft.watermark.utils

import android.content.Context
import android.os.ConditionVariable
import android.text.TextUtils
import android.util.Log
import app.core.AppEnv
import app.watermark.net.WatermarkApi
import app.callback.SuccessListener
import app.net.ApiClient
import com.ft.watermark.model.VideoInfo
import com.wangniu.videodownload.api.bean.VideoParseResp
import com.blankj.utilcode.util.GsonUtils
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.SafeObserver
import io.reactivex.schedulers.Schedulers
import org.joor.Reflect
import java.io.File
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.HashMap

/**
 * 解析水印工具类
 */
object WaterMarkUtils {
    @JvmField
    var reflect: Reflect? = null
    const val TAG = "WaterMarkUtils"

    /**
     * 1.加载DEX文件，并调用存在的方法
     * 2.做初始化
     */
    fun init() {
        try {
            val context = AppEnv.getInstance().context
            val sharedPreferences = AppEnv.getInstance().context.getSharedPreferences("xvideo", Context.MODE_PRIVATE)
            val verCode = sharedPreferences.getInt("cfg_ver_code", 0)
            val file = File(context.filesDir, "cfg.pak")
            if (!file.exists()) {
                copyCfgPak(file)
            } else if (1 != verCode) {
                copyCfgPak(file)
            }
            DexUtils.addDex(file.absolutePath)
            reflect = Reflect.on("com.wangniu.videodownload.api.VDMockAPI")
            val reflectHttpClient = Reflect.on("com.wangniu.videodownload.api.ApiHttpClient")
            reflectHttpClient.call("init")
        } catch (e: Throwable) {
            Log.e(TAG, "", e)
        }
    }

    private fun copyCfgPak(file: File) {
        CommonUtil.copyAssetToFile(AppEnv.getInstance().context, "cfg.pak", file)
        val sharedPreferences = AppEnv.getInstance().context.getSharedPreferences("xvideo", Context.MODE_PRIVATE)
        sharedPreferences.edit().putInt("cfg_ver_code", 1).apply()
    }

    /**
     * 是否是短视频
     */
    fun isShortVideoUrl(url: String): Boolean {
        return isWatermarkVideo(url)
    }

    /**
     * 是否是水印视频
     */

    private fun isWatermarkVideo(string: String): Boolean {
        return string.contains("gifshow") ||
                string.contains("kuaishou") ||
                string.contains("chenzhongtech.com") ||
                string.contains("douyin") ||
                string.contains("share.huoshan.com") ||
                string.contains("weishi") ||
                string.contains("b23.tv")

    }


    fun getVideoInfoNew(strUrl: String, callBack: SuccessListener<VideoParseResp.VideoInfo>) {
        ApiClient.createService(WatermarkApi::class.java)
            .parseVideo(strUrl)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SafeObserver(object : Observer<VideoParseResp> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(videoResp: VideoParseResp) {
                    if (videoResp.code == 100) {
                        val data = videoResp.data
                        callBack.onSuccess(data)
                    } else {
                        callBack.onStart()
                    }
                }

                override fun onError(e: Throwable) {
                    callBack.onStart()
                }

                override fun onComplete() {

                }
            }))

    }

    fun getVideoInfo(strUrl: String): VideoInfo {

        val videoInfo = VideoInfo("", strUrl)
        if (TextUtils.isEmpty(strUrl)) {
            return videoInfo
        }
        try {
            val resp = arrayOf<VideoParseResp?>(null)
            val responded = ConditionVariable()
            val headPars = HashMap<String, String>()
            headPars["shareUrl"] = strUrl
            val reflectBuilderHead =
                Reflect.on("b.q\$a")
            val headParsBuilder = reflectBuilderHead.create().get<Any>()
            for ((key, value) in headPars) {
                Reflect.on(headParsBuilder).call("a", key, value)
            }
            val headPar = Reflect.on(headParsBuilder).call("a").get<Any>()
            val reflectRequestBuilder = Reflect.on("b.z\$a")
            val requestBuilder = reflectRequestBuilder.create().get<Any>()
            Reflect.on(requestBuilder).call("a", "http://api.videoparse.example/v1/watermark/")
            Reflect.on(requestBuilder).call("a", headPar)
            val request = Reflect.on(requestBuilder).call("c").get<Any>()
            val httpReflect =
                Reflect.on("com.wangniu.videodownload.api.ApiHttpClient")
            val httpClient = httpReflect.call("getClient").get<Any>()
            val callbackClass = Class.forName("b.f")
            val proxyCallBk =
                Proxy.newProxyInstance(javaClass.classLoader, arrayOf<Class<*>>(callbackClass), object : InvocationHandler {
                    @Throws(Throwable::class)
                    override fun invoke(proxy: Any?, method: Method?, args: Array<Any?>?): Any {
                        if (method != null && "onResponse" == method.name) {
                            val res = args?.get(1)
                            if (res != null) {
                                val body = Reflect.on(res).call("f").get<Any>()
                                val jsonStr = Reflect.on(body).call("e").get<String>()
                                LogUtils.i(jsonStr)
                                try {
                                    val parseResp = GsonUtils.fromJson(jsonStr, VideoParseResp::class.java)
                                    resp[0] = parseResp
                                } catch (e: Throwable) {
                                    Log.e(TAG, "", e)
                                }
                            }
                        }

                        // Always release the waiting caller, whatever callback was invoked
                        responded.open()
                        return Unit
                    }
                })
            Reflect.on(httpClient).call("a", request).call("a", proxyCallBk)
            responded.block(10000)
            resp[0]?.data?.let {
                videoInfo.url = it.voideurl
                videoInfo.title = it.voidename
            }
        } catch (e: Throwable) {
            Log.e(TAG, "", e)
        }
        return videoInfo

    }


}
