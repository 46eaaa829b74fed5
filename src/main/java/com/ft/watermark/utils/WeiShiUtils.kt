package com.ft.watermark.utils

import com.ft.watermark.model.VideoInfo
import org.json.JSONObject

object WeiShiUtils {
    fun getVideoInfo(strUrl: String): VideoInfo {
        val videoInfo = VideoInfo("", "")
        try {
            val feedPath = strUrl.removePrefix("https://h5.weishi.qq.com/weishi/feed/")
            val feedId = feedPath.substring(0, feedPath.indexOf("/"))
            val playPageUrl =
                "https://h5.qzone.qq.com/webapp/json/weishi/WSH5GetPlayPage?t=0.4185745904612037&g_tk=&feedid=$feedId"

            val feed = JSONObject(HttpUtils.getResponse(playPageUrl)).getJSONObject("data").getJSONArray("feeds").getJSONObject(
                0
            )
            val videoUrl = feed.getString("video_url")
            val title = feed.getString("feed_desc")
            videoInfo.url = videoUrl
            videoInfo.title = title
        } catch (e: Throwable) {
        }
        return videoInfo
    }
}
