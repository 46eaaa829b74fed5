package com.ft.watermark.utils

import com.ft.watermark.model.VideoInfo
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.jsoup.Jsoup

/**
 * 抖音视频工具类
 */
object DouYinUtils {
    private fun getRealUrl(string: String): String {

        var strUrl = string
        try {
            val url = URL(strUrl)
            val conn = url.openConnection() as HttpURLConnection
            conn.setRequestProperty(
                "user-agent",
                "Mozilla/5.0.html (iPhone; U; CPU iPhone OS 4_3_3 like Mac OS X; en-us) AppleWebKit/533.17.9 (KHTML, like Gecko) Version/5.0.html.2 Mobile/8J2 Safari/6533.18.5"
            )
            conn.instanceFollowRedirects = false
            val realUrl =
                if (HttpURLConnection.HTTP_MOVED_TEMP == conn.responseCode)
                    conn.getHeaderField("Location")
                else
                    ""

            if (realUrl != null && realUrl != "") {
                strUrl = realUrl
            }
            conn.disconnect()

        } catch (ex: IOException) {
            ex.printStackTrace()
        }

        return strUrl
    }

    fun getVideoInfo(url: String): VideoInfo {
        val videoInfo = VideoInfo("", url)
        try {
            val doc = Jsoup.connect(url)
                .userAgent("Mozilla/5.0.html (iPhone; U; CPU iPhone OS 4_3_3 like Mac OS X; en-us) AppleWebKit/533.17.9 (KHTML, like Gecko) Version/5.0.html.2 Mobile/8J2 Safari/6533.18.5")
                .get()
            val title = doc.select("input.shareTitle").text()
            videoInfo.title = title
            val elements = doc.select("video[src]")
            if (elements != null && elements.size > 0) {
                val videoUrl = elements[0].attr("src")
                videoInfo.url = getRealUrl(videoUrl.replace("playwm", "play"))
                return videoInfo
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return videoInfo
    }
}
